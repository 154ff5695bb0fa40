package ru.selvilin.medved.hero;

import ru.selvilin.medved.MusicManager;
import ru.selvilin.medved.terrain.layers.Ammo;

/**
 * A weapon in hand: its descriptor's stats and its bullets, in the magazine and in reserve.
 */
public class Weapon {
    private final WeaponryDescriptor.WeaponDescriptor descriptor;
    public int bulletsMazagineAmount;
    public int outBulletsAmount;

    /**
     * Starts with the magazine filled from the start amount and the rest in reserve.
     */
    public Weapon(WeaponryDescriptor.WeaponDescriptor descriptor) {
        this.descriptor = descriptor;
        bulletsMazagineAmount = Math.min(descriptor.magazineSize, descriptor.startBulletsAmount);
        outBulletsAmount = descriptor.startBulletsAmount - bulletsMazagineAmount;
    }

    public boolean isPistol() { return descriptor.isPistol; }
    public String getSpineAttachment() { return descriptor.spineAttachment; }
    public String getDrawableName() { return descriptor.drawableName; }
    public float getShootDelay() { return descriptor.shootDelay; }
    public float getBulletSpread() { return descriptor.bulletSpread; }
    public float getDamage() { return descriptor.damage; }
    public MusicManager.SFX getShootSound() { return descriptor.shootSound; }
    public MusicManager.SFX getReloadSound() { return descriptor.reloadSound; }
    public Ammo.AmmoType getAmmoType() { return descriptor.ammoType; }
    public int getMagazineSize() { return descriptor.magazineSize; }
}
