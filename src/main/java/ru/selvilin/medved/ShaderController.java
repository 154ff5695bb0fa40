package ru.selvilin.medved;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;

/**
 * Switches the game batch between its default shader and one that adds the vertex colour to the
 * texture colour: a black tint leaves a sprite as it is, a white one flashes it.
 */
public class ShaderController implements Disposable
{
    private static ShaderController instance;

    private final Batch batch;
    private final ShaderProgram addingShader;

    public ShaderController(Batch batch)
    {
        instance = this;
        this.batch = batch;
        String fragment = "#ifdef GL_ES\nprecision mediump float;\n#endif\n"
                + "varying vec4 v_color;\nvarying vec2 v_texCoords;\nuniform sampler2D u_texture;\n"
                + "void main() {\n"
                + "  vec4 texColor = texture2D(u_texture, v_texCoords);\n"
                + "  gl_FragColor = vec4(min(texColor.rgb + v_color.rgb, 1.0), texColor.a * v_color.a);\n"
                + "}\n";
        ShaderProgram defaultShader = SpriteBatch.createDefaultShader();
        addingShader = new ShaderProgram(defaultShader.getVertexShaderSource(), fragment);
        defaultShader.dispose();
        if (!addingShader.isCompiled())
            throw new IllegalStateException(addingShader.getLog());
        MainClass.addDisposeListener(this);
    }

    /**
     * Plain sprites drawn after this keep their colours, since the batch tint becomes black.
     */
    public static void setAddingShader()
    {
        instance.batch.setShader(instance.addingShader);
        instance.batch.setColor(Color.BLACK);
    }

    public static void setDefaultShader()
    {
        instance.batch.setShader(null);
        instance.batch.setColor(Color.WHITE);
    }

    @Override
    public void dispose()
    {
        MainClass.removeDisposeListener(this);
        addingShader.dispose();
        instance = null;
    }
}
