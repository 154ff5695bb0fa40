package ru.selvilin.medved;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import ru.selvilin.medved.desktop.DesktopLauncher;

/**
 * Starts the game through DesktopLauncher on the display that xvfb-run opened and plays it with
 * real X input from xdotool, as a player does.
 */
public final class GameDriver implements AutoCloseable {
    private final Thread thread;
    private final String window;

    public GameDriver() throws Exception {
        // Every game starts from the default settings.
        new File(System.getProperty("user.home"), ".prefs/settings").delete();
        final Application previous = Gdx.app;
        thread = new Thread(() -> DesktopLauncher.main(new String[0]), "game");
        thread.start();
        long end = System.currentTimeMillis() + 30000;
        while (Gdx.app == previous || Gdx.graphics == null || Gdx.graphics.getFrameId() < 5) {
            if (System.currentTimeMillis() > end || !thread.isAlive()) throw new IllegalStateException("the game did not start");
            Thread.sleep(50);
        }
        String[] ids = xdotool("search", "--sync", "--onlyvisible", "--name", "MainClass").trim().split("\n");
        window = ids[ids.length - 1];
        xdotool("windowfocus", "--sync", window);
    }

    /** Runs the call on the game's thread at the start of a frame and returns its result. */
    public <T> T call(Callable<T> callable) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(callable.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    public void frames(int amount) throws Exception {
        long target = call(() -> Gdx.graphics.getFrameId()) + amount;
        while (call(() -> Gdx.graphics.getFrameId()) < target) Thread.sleep(10);
    }

    /** Waits until the given game time has gone by: the frames' delta times summed on the game's thread. */
    public void seconds(float amount) throws Exception {
        CompletableFuture<Void> done = new CompletableFuture<>();
        float[] passed = {0};
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                passed[0] += Gdx.graphics.getDeltaTime();
                if (passed[0] >= amount) done.complete(null);
                else Gdx.app.postRunnable(this);
            }
        });
        done.get((long) (amount * 1000) + 30000, TimeUnit.MILLISECONDS);
    }

    /** Waits until the condition holds on the game's thread, or fails after the given seconds. */
    public void waitFor(String what, float seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (!call(condition)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    public Object screen() throws Exception {
        return call(() -> ((MainClass) Gdx.app.getApplicationListener()).getScreen());
    }

    /** Moves the mouse to a point of the window, in pixels from its top left corner. */
    public void mouseTo(int x, int y) throws Exception {
        xdotool("mousemove", "--window", window, String.valueOf(x), String.valueOf(y));
        frames(2);
    }

    /** Moves the mouse onto the centre of an actor on screen. */
    public void hover(Actor actor) throws Exception {
        Vector2 point = call(() -> {
            Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() * 0.5f, actor.getHeight() * 0.5f));
            return actor.getStage().stageToScreenCoordinates(p);
        });
        mouseTo((int) point.x, (int) point.y);
    }

    public void click(Actor actor) throws Exception {
        hover(actor);
        xdotool("click", "1");
        frames(3);
    }

    public void mouseDown() throws Exception {
        xdotool("mousedown", "1");
    }

    public void mouseUp() throws Exception {
        xdotool("mouseup", "1");
    }

    /** Presses and lets go of a key, by its X name such as "r" or "space". */
    public void key(String name) throws Exception {
        xdotool("key", name);
        frames(3);
    }

    public void keyDown(String name) throws Exception {
        xdotool("keydown", name);
    }

    public void keyUp(String name) throws Exception {
        xdotool("keyup", name);
    }

    /** The actor of the shown stages whose text is the given one: a TextButton or a Label. */
    public Actor find(String text) throws Exception {
        Actor found = call(() -> {
            for (Stage stage : stages()) {
                Actor actor = find(stage.getRoot(), text);
                if (actor != null) return actor;
            }
            return null;
        });
        if (found == null) throw new AssertionError("nothing shows " + text);
        return found;
    }

    /** The first actor of the type on the shown stages. */
    public <T extends Actor> T find(Class<T> type) throws Exception {
        T found = call(() -> {
            for (Stage stage : stages()) {
                T actor = find(stage.getRoot(), type);
                if (actor != null) return actor;
            }
            return null;
        });
        if (found == null) throw new AssertionError("nothing shows a " + type.getSimpleName());
        return found;
    }

    private static <T extends Actor> T find(Group group, Class<T> type) {
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor)) return type.cast(actor);
            if (actor instanceof Group) {
                T found = find((Group) actor, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<Stage> stages() {
        List<Stage> stages = new ArrayList<>();
        InputProcessor processor = Gdx.input.getInputProcessor();
        List<InputProcessor> processors = processor instanceof InputMultiplexer
                ? Arrays.asList(((InputMultiplexer) processor).getProcessors().toArray(InputProcessor.class))
                : Arrays.asList(processor);
        for (InputProcessor p : processors)
            if (p instanceof Stage) stages.add((Stage) p);
        return stages;
    }

    private static Actor find(Group group, String text) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof TextButton && ((TextButton) actor).getText().toString().equals(text)) return actor;
            if (actor instanceof Label && ((Label) actor).getText().toString().equals(text)) return actor;
            if (actor instanceof Group) {
                Actor found = find((Group) actor, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Override
    public void close() throws Exception {
        xdotool("keyup", "w", "a", "s", "d", "space");
        xdotool("mouseup", "1");
        Gdx.app.postRunnable(() -> Gdx.app.exit());
        thread.join(30000);
    }

    /** A private field of the object, or a static one of the class given, looked up through its classes. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        boolean isClass = owner instanceof Class;
        for (Class<?> type = isClass ? (Class<?>) owner : owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(isClass ? null : owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    static String xdotool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add("xdotool");
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) out.append(line).append('\n');
        }
        process.waitFor();
        return out.toString();
    }
}
