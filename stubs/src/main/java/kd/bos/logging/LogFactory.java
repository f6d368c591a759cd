// Stand-in for the platform's log factory: java.util.logging behind the platform's Log interface.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maps onto java.util.logging: debug is FINE, warn WARNING, error SEVERE; info(msg, e) drops e's
 * stack trace.
 */
public class LogFactory {

    public static Log getLog(Class<?> cls) {
        return getLog(cls.getName());
    }

    public static Log getLog(String name) {
        Logger logger = Logger.getLogger(name);
        return new Log() {
            public void info(String msg) {
                logger.info(msg);
            }

            public void warn(String msg) {
                logger.warning(msg);
            }

            public void debug(String msg) {
                logger.fine(msg);
            }

            public void error(String msg) {
                logger.severe(msg);
            }

            public void error(Throwable e) {
                logger.log(Level.SEVERE, String.valueOf(e), e);
            }

            public void error(String msg, Throwable e) {
                logger.log(Level.SEVERE, msg, e);
            }

            public boolean isDebugEnabled() {
                return logger.isLoggable(Level.FINE);
            }
        };
    }
}
