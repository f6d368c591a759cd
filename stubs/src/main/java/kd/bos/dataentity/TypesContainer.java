// Stand-in for the platform's type container: an instance of a class named by its full name (plug-in classes are
// created by name through reflection).
package kd.bos.dataentity;

public class TypesContainer {

    public static Object createInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + className + ": " + e, e);
        }
    }
}
