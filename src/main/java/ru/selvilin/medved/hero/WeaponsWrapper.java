/*
 * Keeps the hero's guns and fires the active one: a main weapon plus either a backpack or a pants
 * weapon, and optionally a weapon picked up from the ground. The picked weapon, when set, is the
 * active one; otherwise the main weapon is. `update` must run each frame to count down the shot
 * delay and move the muzzle flash, and shootPressed uses that countdown, the magazine, the bullet
 * pool and the HUD. Ammo counts live on each Weapon; reload, appendAmmo and swapWeapons change
 * them or the slots and then refresh the bullet HUD.
 */
package ru.selvilin.medved.hero;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import ru.selvilin.medved.CameraController;
import ru.selvilin.medved.MusicManager;
import ru.selvilin.medved.Particles;
import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.hud.BulletsHUD;
import ru.selvilin.medved.inputcontroller.InputController;
import ru.selvilin.medved.screens.gamescreen.GameStage;
import ru.selvilin.medved.terrain.layers.Ammo;
import ru.selvilin.medved.physic.PhysicUtils;

/*this class contains the main, back and pants weapon objects
 and one picked up weapon. Depending on which gun is active we show different image and use its damage*/

public class WeaponsWrapper{
    private Weapon mainWeapon;
    private Weapon backWeapon;
    private Weapon pantsWeapon;
    private Weapon pickedWeapon;
    /**
     * Always either pickedWeapon or, when that is null, mainWeapon.
     */
    private Weapon activeWeapon; //ptr to picked/main weapon

    private Muzzle muzzle; //deadly sexy muzzle
    /**
     * Falls by delta every frame and may go well below zero; a shot is allowed once it is zero or
     * less.
     */
    private float timeToShoot; //time untill next shoot is pressed

    /**
     * Reused for the aiming direction so that each shot allocates no new vector.
     */
    private Vector2 cachedVector;
    /**
     * Shared settings for every hero bullet; only position, angle and damage are rewritten per
     * shot.
     */
    private Bullet.BulletParams bulletParams;

    public WeaponsWrapper(){
        cachedVector = new Vector2();
        muzzle = new Muzzle(Muzzle.MuzzleAppearance.Main);
        WeaponryDescriptor wd =  ResourceManager.getWeaponryDescriptor();
        // Start loadout: rifle in the main slot, pistol in the pants slot, backpack empty.
        mainWeapon = new Weapon(wd.ak47Descriptor);
        pantsWeapon = new Weapon(wd.pistolDescriptor);
        backWeapon = null;
        pickedWeapon = null;
        activeWeapon = mainWeapon;
        bulletParams = new Bullet.BulletParams();
        bulletParams.world = GameStage.world;
        bulletParams.mask = PhysicUtils.BLOCK_HEROBULLET_MASK;
        bulletParams.velocity = 20f;
        bulletParams.appearance = Bullet.BulletApperance.Main;
    }

    /**
     * Keeps the muzzle flash at the gun tip and pointing along the aim, so shots fired later take
     * their origin and angle from it.
     */
    public void update(float muzzlePosX, float muzzlePosY, float aimingAngle, float delta){
        timeToShoot -= delta;
        muzzle.setRotation(aimingAngle);
        muzzle.setPosition(muzzlePosX, muzzlePosY);
        muzzle.act(delta);
    }

    public void draw(Batch batch, float parentAlpha){
        muzzle.draw(batch, parentAlpha);
    }

    //returns true if empty else false
    public boolean shootPressed(float shellX, float shellY){
        // Returns false while cooling down, true only when the magazine is empty, so the caller
        // can tell a dry trigger from a delay.
        if(timeToShoot > 0) {return false;}
        if(activeWeapon.bulletsMazagineAmount <= 0) { return true; } //return if we haln't got no bullets to shoot

        // The delay is reset before the shot so the next one waits a full interval from now.
        timeToShoot = activeWeapon.getShootDelay();
        activeWeapon.bulletsMazagineAmount--;

        Particles.spawnShell(shellX, shellY);
        muzzle.flash();

        //get aiming direction and shake camera along it
        InputController.instance.getAimingDirection(cachedVector);

        // nor normalises the cached vector in place, so the shake has a fixed strength along the
        // aim.
        CameraController.shake(cachedVector.nor());

        //bake bullet
        Bullet bullet = Bullet.pool.obtain();
        // random(s) gives a value in [0, s), so subtracting half centres it; a spread of 10 gives
        // offsets from -5 to just under 5 degrees.
        float randomSpread = MathUtils.random(activeWeapon.getBulletSpread()) - activeWeapon.getBulletSpread() * 0.5f;
        bulletParams.setPosition(muzzle.getX(), muzzle.getY(), muzzle.getRotation() + randomSpread);
        bulletParams.damage = activeWeapon.getDamage();
        bullet.Init(bulletParams);

        //add to stage
        GameStage.instance.addActorToUnsorted(bullet);
        BulletsHUD.setAmount(activeWeapon.bulletsMazagineAmount, activeWeapon.outBulletsAmount);
        MusicManager.play(activeWeapon.getShootSound());
        return false;
    }

    /**
     * Moves the held long gun between main and backpack and the pistol between main and pants;
     * from rifle main with pistol in pants, one swap gives pistol main with rifle in backpack, and
     * another swaps back. It relies on the other slot holding a weapon, since the emptied slot
     * becomes null.
     */
    public void swapWeapons(){
        Weapon weaponBuf = mainWeapon;
        if(mainWeapon.isPistol()){
            mainWeapon = backWeapon;
            pantsWeapon = weaponBuf;
            backWeapon = null;
        }else{
            mainWeapon = pantsWeapon;
            backWeapon = weaponBuf;
            pantsWeapon = null;
        }
        // A picked weapon stays active across swaps; the HUD shows whichever is active.
        activeWeapon = pickedWeapon == null ? mainWeapon : pickedWeapon;
        BulletsHUD.setWeaponImage(activeWeapon);
        BulletsHUD.setAmount(activeWeapon.bulletsMazagineAmount, activeWeapon.outBulletsAmount);
    }

    /**
     * Only the first matching weapon gets the ammo, in the order picked, main, backpack, pants;
     * the HUD is refreshed only when that weapon is the active one.
     */
    public void appendAmmo(Ammo.AmmoType type){
        if(pickedWeapon != null && pickedWeapon.getAmmoType() == type){
            pickedWeapon.outBulletsAmount += type.amount;
            if(activeWeapon == pickedWeapon){
                BulletsHUD.setAmount(pickedWeapon.bulletsMazagineAmount, pickedWeapon.outBulletsAmount);
            }
        }else if(mainWeapon.getAmmoType() == type){
            mainWeapon.outBulletsAmount += type.amount;
            if(activeWeapon == mainWeapon){
                BulletsHUD.setAmount(mainWeapon.bulletsMazagineAmount, mainWeapon.outBulletsAmount);
            }
        }else if(backWeapon != null && backWeapon.getAmmoType() == type){
            backWeapon.outBulletsAmount += type.amount;
        }else if(pantsWeapon != null && pantsWeapon.getAmmoType() == type){
            pantsWeapon.outBulletsAmount += type.amount;
        }else {
            // Reached when no held weapon uses this ammo type, so callers must only offer types
            // the hero can use.
            throw new RuntimeException("WeaponsWparrer: this should never happen");
        }
    }

    public void playReloadSound(){
        MusicManager.play(activeWeapon.getReloadSound());
    }

    public void reload(){
        // Moves as much as fits from the reserve: magazine 30 holding 12 with 10 in reserve needs
        // 18, gets 10, ending at 22 and 0.
        int bulletsNeeded = activeWeapon.getMagazineSize() - activeWeapon.bulletsMazagineAmount;
        int bulletsAvailable = Math.min(bulletsNeeded, activeWeapon.outBulletsAmount);
        activeWeapon.bulletsMazagineAmount += bulletsAvailable;
        activeWeapon.outBulletsAmount -= bulletsAvailable;
        BulletsHUD.setAmount(activeWeapon.bulletsMazagineAmount, activeWeapon.outBulletsAmount);
    }

    public boolean canBeReloaded(){
        // True only when there are spare rounds and the magazine is not full, so reload always
        // moves at least one bullet.
        return activeWeapon.outBulletsAmount > 0 && activeWeapon.bulletsMazagineAmount < activeWeapon.getMagazineSize();
    }

    /**
     * Passing null drops back to the main weapon; the full shot delay is applied so the new weapon
     * cannot fire at once.
     */
    public void setPickedWeapon(Weapon weapon){
        pickedWeapon = weapon;
        activeWeapon = pickedWeapon == null ? mainWeapon : pickedWeapon;
        timeToShoot = activeWeapon.getShootDelay();
        BulletsHUD.setWeaponImage(activeWeapon);
        BulletsHUD.setAmount(activeWeapon.bulletsMazagineAmount, activeWeapon.outBulletsAmount);
    }

    public Weapon getPickedWeapon(){return pickedWeapon; }
    public Weapon getMainWeapon() {return mainWeapon;  }
    public Weapon getBackWeapon() { return backWeapon; }
    public Weapon getPantsWeapon() { return pantsWeapon; }
}
