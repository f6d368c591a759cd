package kd.bos.print.core.model.widget;

/**
 * A widget whose output may run over several pages.
 */
public interface IPaginationSupport {
    boolean isOutputEnd();

    /**
     * The state a paginating widget keeps between the pages it runs over.
     */
    interface IPaginationContext {
        void resetState();

        void dead();

        boolean isDead();

        void relive();

        boolean isRequestRelive();
    }
}
