package ru.selvilin.medved.hud.alignwidgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.physic.PhysicUtils;

//Группа обертка, которая позволяет возвращать виджет в нужное положение относительно полдержанного значения, например центра экрана
public abstract class ZimWidget extends Group implements PhysicUtils.Resizable {
  /**
   * xPos and yPos are fractions of the screen size, so 0.5, 0.5 is the screen centre whatever the
   * resolution.
   */
  private float xPos, yPos;
  private float xDisp, yDisp;
  private int alignment = Align.center;
  /**
   * The size captured at construction is the base for every resize. Any size set on the actor
   * elsewhere is overwritten on the next resize.
   */
  private final float initWidth, initHeight;
  private Actor actorWidget;

  public ZimWidget(Actor actorWidget) {
    setTransform(false);
    this.actorWidget = actorWidget;
    initWidth = actorWidget.getWidth();
    initHeight = actorWidget.getHeight();
    addActor(actorWidget);
  }

  //позициия + точка выравнивания
  public void setRelativePosition(float x, float y, int alignment) {
    this.xPos = x;
    this.yPos = y;
    this.alignment = alignment;
  }

  //сдвиг (масштабируется вместе с виджетом)
  public void setDisplacement(float x, float y) {
    this.xDisp = x;
    this.yDisp = y;
  }

  @Override
  public void resize(int width, int height) {
    //индивидуальный сдвиг
    float xDisp = this.xDisp * MainClass.scaleFactor;
    float yDisp = this.yDisp * MainClass.scaleFactor;
    //можно сдвинуть виджет основываясь и на метода выравнивания
    if (alignment == Align.center) {
      // Centre alignment moves the actor back by half its scaled size on both axes. With initWidth
      // 100 and scaleFactor 2, x moves 100 left.
      xDisp -= initWidth * MainClass.scaleFactor*0.5f;
      yDisp -= initHeight * MainClass.scaleFactor*0.5f;
    } else {
      // Align values are bit flags. Left and bottom need no shift because the actor's origin is
      // its bottom-left corner.
      if ((alignment & Align.right) != 0) xDisp -= initWidth * MainClass.scaleFactor;
      if ((alignment & Align.top) != 0) yDisp -= initHeight * MainClass.scaleFactor;
    }
    //возвращаем виджет на место
    //расчитываем координаты в пикселях (относительные отклонения)*(размер экрана)+дополнительный сдвиг (с учетом масштаба)
    actorWidget.setPosition(width * xPos + xDisp,
                            height * yPos + yDisp);
    //меняем размер с учетом масштаба
    actorWidget.setWidth(initWidth * MainClass.scaleFactor);
    actorWidget.setHeight(initHeight * MainClass.scaleFactor);
  }

  @Override
  public boolean addListener(EventListener listener) {
    // Listeners go to the wrapped actor, so it receives hit events rather than this group.
    return actorWidget.addListener(listener);
  }

  public Actor getActorWidget() {
    return actorWidget;
  }
}
