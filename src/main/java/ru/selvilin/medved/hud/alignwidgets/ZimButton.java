package ru.selvilin.medved.hud.alignwidgets;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * A Button of the skin's style, kept in place on resize.
 */
public class ZimButton extends ZimWidget {
  public ZimButton(Skin skin, String style) {
    super(new Button(skin, style));
  }
}
