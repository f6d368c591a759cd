// Stand-in for the platform's script engine: there is no script engine here. Scripts are accepted
// and run nothing, so a script plug-in publishes no object.
package kd.bos.script;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class ScriptExecutor {
    private final ScriptContext context = new ScriptContext();

    public static ScriptExecutor getOrCreate() {
        return new ScriptExecutor();
    }

    public void init(Consumer<ScriptContext> initializer) {
        initializer.accept(context);
    }

    public void begin() {
    }

    public void exec(String script) {
    }

    public ScriptContext getContext() {
        return context;
    }

    public void end() {
        context.values.clear();
    }

    /**
     * The names a script publishes and the classes it requires.
     */
    public static class ScriptContext {
        private final Map<String, Object> values = new HashMap<>();

        public void require(String className) {
        }

        public Object get(String name) {
            return values.get(name);
        }
    }
}
