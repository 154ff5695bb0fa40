package ru.selvilin.medved.hud.alignwidgets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * An Image of a texture, kept in place on resize.
 */
public class ZimImage extends ZimWidget {
  public ZimImage(Texture texture) {
    super(new Image(texture));
  }
}
