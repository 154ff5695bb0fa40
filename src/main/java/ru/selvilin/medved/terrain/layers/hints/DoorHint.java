/*
 * Shows a coloured key card beside a question mark near a door, with the card colour taken from
 * the door type passed as userData. Both images are built once in the constructor and only
 * re-targeted in init, so a pooled instance can serve another door.
 */
package ru.selvilin.medved.terrain.layers.hints;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.terrain.DoorDescParser;
import ru.selvilin.medved.screens.gamescreen.GameStage;

public class DoorHint extends Hint {
    private static final String BlueName = "card_blue_outlined";
    private static final String GreenName = "card_green_outlined";
    private static final String RedName = "card_red_outlined";

    private Skin skinCache;
    private Image keyImage;
    private Image questionImage;

    public DoorHint(){
        skinCache = ResourceManager.getHudSkin();

        keyImage = new Image(skinCache, RedName);
        keyImage.setScale(GameStage.SCREEN_TO_WORLD);
        questionImage = new Image(skinCache, "question");
        questionImage.setScale(GameStage.SCREEN_TO_WORLD);
    }

    @Override
    public void draw(Batch batch, float parentAlpha){
        // Both images use alpha 1 regardless of parentAlpha.
        keyImage.draw(batch, 1f);
        questionImage.draw(batch, 1f);
    }

    @Override
    public void init(float posX, float posY, Object userData){
        String drawableName = null;
        // userData must be a DoorDescParser.DoorType; any other object fails the cast.
        switch ((DoorDescParser.DoorType)userData) {
            case labBlue: drawableName = BlueName; break;
            case labGreen: drawableName = GreenName; break;
            case labRed: drawableName = RedName; break;
        }
        keyImage.setDrawable(skinCache, drawableName);
        // Offsets are in world units: e.g. posX 10, posY 5 puts the card at (9.3, 4.6), left of
        // and below the anchor, and the question mark at (10.2, 4.8).
        keyImage.setPosition(posX - 0.7f, posY - 0.4f);
        questionImage.setPosition(posX + 0.2f, posY - 0.2f);
    }

    @Override
    public HintsLayer.HintType getType() {
        return HintsLayer.HintType.Door;
    }
}
