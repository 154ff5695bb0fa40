/*
 * A non-touchable aim sprite follows the cursor screen position that InputController reports each
 * frame, and hides when none is reported. It is a lazily created singleton registered as a
 * MainClass dispose listener. dispose unregisters it and clears the singleton, so the next
 * getInstance call builds a fresh one.
 */
package ru.selvilin.medved.hud;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.inputcontroller.InputController;
import ru.selvilin.medved.physic.PhysicUtils;

public class Cursor extends Image implements PhysicUtils.Resizable, Disposable {
    private Vector2 cachedVector;
    private boolean disposed;
    
    private Cursor() {
        super(ResourceManager.getHudSkin(), "aim");
        
        instance = this;
    
        setTouchable(Touchable.disabled);
        disposed = false;
        cachedVector = new Vector2();
        
        // With the origin at the centre, act can centre the image on the cursor point, and the
        // scale set in resize grows around the centre.
        setOrigin(getWidth() * 0.5f, getHeight() * 0.5f);
        
        MainClass.addDisposeListener(this);
    }
    
    private static Cursor instance;
    public static Cursor getInstance() {
        if (instance == null) {
            // The constructor assigns instance itself, so later calls return this same object.
            return new Cursor();
        }
        
        return instance;
    }
    
    @Override
    public void act(float delta) {
        super.act(delta);
        
        // cachedVector is reused every frame instead of allocating a new one. The call fills it,
        // and its boolean result decides visibility.
        if(InputController.instance.getCursorScreenPos(cachedVector)) {
            setVisible(true);
            setPosition(cachedVector.x - getOriginX(), cachedVector.y - getOriginY());
        } else
            setVisible(false);
    }
    
    @Override
    public void resize(int width, int height) {
        setScale(MainClass.scaleFactor);
    }
    
    @Override
    public void dispose() {
        // The flag makes repeated dispose calls do nothing after the first.
        if (!disposed) {
            MainClass.removeDisposeListener(this);
            instance = null;
            disposed = true;
        }
    }
}
