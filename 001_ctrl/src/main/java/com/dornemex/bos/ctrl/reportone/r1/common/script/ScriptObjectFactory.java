/*
 * Wraps Java objects so scripts can call their methods by name through reflection, limited per
 * class to the methods a configuration resource allows. The singleton reads Configure elements,
 * each mapping a class name to a comma-separated list of allowed method names. makeScriptObject
 * wraps a target and an optional extension object, and each script call is resolved on the
 * extension first, then on the target. The configures map is shared by all wrappers: on a class's
 * first lookup its string entry is replaced by a cache of its matching public methods.
 */
package com.dornemex.bos.ctrl.reportone.r1.common.script;

import com.dornemex.bos.ctrl.common.util.xml.XmlUtil;
import com.dornemex.bos.ctrl.script.miniscript.ScriptContext;
import com.dornemex.bos.ctrl.script.miniscript.exec.IScriptObjectDelegate;
import com.dornemex.bos.ctrl.script.miniscript.exec.SystemObject;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.jdom.Element;

/**
 * <p><strong>描述：</strong></p>
 * 生成脚本中可以使用的对象。
 */
public class ScriptObjectFactory
{
    private static final Log                          log            = LogFactory.getLog(ScriptObjectFactory.class);

    private static final String                       CONFIGURE_FILE = "/ScriptObjectConfig.xml";

    private static ScriptObjectFactory                instance;

    
    /**
     * Keyed by exact runtime class name. A value starts as the allowMethods string and becomes a
     * HashMap from method name to one Method or an ArrayList of overloads after the class's first
     * lookup. A class with no entry exposes all its public methods.
     */
    private HashMap configures = new HashMap();

    @SuppressWarnings("unchecked")
    private ScriptObjectFactory()
    {
        try
        {

            // Try-with-resources closes the stream. Any failure while reading or parsing is only
            // logged, so configures may stay empty or partly filled, and unlisted classes then
            // allow every public method.
            try (InputStream ins = getClass().getResourceAsStream(CONFIGURE_FILE)) {
				Element root = XmlUtil.loadXmlStream(ins);

				java.util.List children = root.getChildren("Configure");
				for (int i = 0, count = children.size(); i < count; i++) {
					Element child = (Element) children.get(i);
					// A later Configure with the same type overwrites the earlier one.
					configures.put(child.getAttributeValue("type"), child
							.getAttributeValue("allowMethods"));
				}
			}

        }
        catch (Exception e)
        {
            log.error(e.getMessage());
        }
    }

    public final static ScriptObjectFactory getInstance()
    {
        // Locking on the class makes concurrent first calls create only one instance.
        synchronized (ScriptObjectFactory.class)
        {
            if (instance == null)
            {
                try
                {
                    instance = new ScriptObjectFactory();
                }
                catch (Exception e)
                {
                    log.info("load script object configure...", e);
                    return null;
                }
            }
        }
        return instance;
    }

    public SystemObject makeScriptObject(Object customSysObj, Object currentObj ,ScriptContext scriptContext)
    {
        if (currentObj == null)
        {
            throw new RuntimeException("object is null.");
        }
        
        return new R1ScriptSystemObject(scriptContext, currentObj, customSysObj);
    }

    
    /**
     * Proxy seen by scripts; it holds the wrapped target and the optional extension object.
     */
    private class R1ScriptSystemObject extends SystemObject implements IScriptObjectDelegate {
    	private Object realObject;
		private Object sysObjEx;

		public R1ScriptSystemObject(ScriptContext scriptContext, Object realObject) {
			this(scriptContext, realObject, null);
		}
        
        public R1ScriptSystemObject(ScriptContext scriptContext, Object realObject, Object sysObjEx) {
            super(scriptContext);
            this.realObject = realObject;
            this.sysObjEx = sysObjEx;
		}
        
    	@Override
    	public Object invoke(String methodName, List params, boolean scriptThis) {
			Method method = null;
			Object implObj = null;
			// A failed lookup on the extension, including the NullPointerException a null
			// extension causes, is only logged, so the target is tried next.
			try {
				method = checkAllowedMethod(methodName, params, sysObjEx);
				implObj = sysObjEx;
			} catch (RuntimeException e) {
				log.info(e.getMessage());
			}
			
			if (method == null) {
				method = checkAllowedMethod(methodName, params, realObject);
	            implObj = realObject;
			}

			
			Object[] args = params.toArray();
			if (method == null) {
				StringBuilder sb = new StringBuilder();
				sb.append("找不到合适的脚本函数：");
				sb.append(methodName);
				sb.append("(");
				for (int i = 0; i < args.length; i++) {
					if (i > 0)
						sb.append(", ");
					sb.append(args[i].getClass().getName());
				}
				sb.append(")");
				log.info(sb.toString());
				return null;
			}

			try {
				return method.invoke(implObj, args);
			} catch (Exception ex) {
				Throwable e = ex;
				// The called method's own exception is unwrapped from InvocationTargetException,
				// so the RuntimeException carries the real cause; other reflection errors are
				// wrapped as they are.
				if (ex instanceof InvocationTargetException) {
					e = ((InvocationTargetException) ex).getCause();
				}
				throw new RuntimeException(e);
			}
		}
    }
    
	/**
	 * Returns a public method of the object's exact runtime class whose name is allowed and whose
	 * parameters accept params, or throws RuntimeException. Entries are found by exact class name,
	 * so a subclass does not get its superclass's list.
	 */
	private Method checkAllowedMethod(String name, List params, Object realObject) {
		Class cls = realObject.getClass();
		Method method = null;
		synchronized (configures) {
			Object obj = configures.get(cls.getName());
			HashSet allowMethods = null;
			if (obj != null) {
				if (obj instanceof HashMap) {
					return restoreMethod((HashMap) obj, name, params);
				} else {
					allowMethods = new HashSet();
					// Names are not trimmed, so "getA,getB" allows getA and getB, while a space
					// after a comma becomes part of the next name.
					String[] ss = ((String) obj).split(",");
					for (int i = 0; i < ss.length; i++) {
						allowMethods.add(ss[i]);
					}
				}
			}

			HashMap allowedMethodsMap = new HashMap();
			Method[] methods = cls.getMethods();
			for (int i = 0; i < methods.length; i++) {
				if (allowMethods == null || allowMethods.contains(methods[i].getName()))
					storeMethod(allowedMethodsMap, methods[i].getName(), methods[i]);
			}
			// Swapping in the built map sends later calls for this class down the HashMap branch
			// above. The lock stops two threads from building and replacing the same entry at
			// once.
			configures.put(cls.getName(), allowedMethodsMap);
			method = restoreMethod(allowedMethodsMap, name, params);
		}
		
		if (method == null) {
			throw new RuntimeException("不支持该方法或该方法不被允许调用．object class:" + cls);
		}
		
		return method;
	}

	/**
	 * A name with one method stores the Method itself and switches to an ArrayList on the second
	 * overload; two overloads of valueOf, for example, become a list of two.
	 */
	private static void storeMethod(HashMap methodsMap, String name, Method method) {
		if (methodsMap.containsKey(name)) {
			Object objMethods = methodsMap.get(name);
			if (objMethods instanceof Method) {
				ArrayList list = new ArrayList();
				list.add(objMethods);
				list.add(method);
				methodsMap.put(name, list);
			} else {
				((ArrayList) objMethods).add(method);
			}
		} else {
			methodsMap.put(name, method);
		}
	}

	/**
	 * Returns null if no method has the name. Overloads are tried in stored order, and the first
	 * one checkParam accepts wins, even when a later one fits more closely.
	 */
	private static Method restoreMethod(HashMap methodsMap, String name, List params) {
		Object objMethods = methodsMap.get(name);
		if (objMethods == null) {
			return null;
		}

		if (objMethods instanceof Method) {
			return checkParam((Method) objMethods, params);
		} else {
			ArrayList list = (ArrayList) objMethods;
			for (int i = 0; i < list.size(); i++) {
				Method method = checkParam((Method) list.get(i), params);
				if (method != null)
					return method;
			}
		}
		return null;
	}

	/**
	 * Matches only on parameter count and runtime argument classes. A null argument fits any
	 * parameter. A primitive parameter needs its exact wrapper, so an Integer fits int but not
	 * long. A reference parameter accepts any instance of that type, such as an ArrayList for a
	 * List parameter.
	 */
	private static Method checkParam(Method method, List params) {
		Class[] paramClss = method.getParameterTypes();
		if (paramClss.length == params.size()) {
			boolean ok = true;
			for (int j = 0; j < paramClss.length; j++) {
				if (params.get(j) == null) {
					continue;
				}
				if (paramClss[j].isPrimitive()) {
					if (params.get(j).getClass() != getPrimitiveType(paramClss[j])) {
						ok = false;
						break;
					}
				} else {
					if (!paramClss[j].isAssignableFrom(params.get(j).getClass())) {
						ok = false;
						break;
					}
				}
			}
			if (ok)
				return method;
			else
				return null;
		}
		return null;
	}

	/**
	 * Gives the wrapper class a List element must have to fill a parameter of this primitive type.
	 */
	private static Class getPrimitiveType(Class cls) {
		if (cls == int.class)
			return Integer.class;
		else if (cls == float.class)
			return Float.class;
		else if (cls == double.class)
			return Double.class;
		else if (cls == boolean.class)
			return Boolean.class;
		else if (cls == long.class)
			return Long.class;
		else if (cls == short.class)
			return Short.class;
		else if (cls == byte.class)
			return Byte.class;
		else if (cls == char.class)
			return Character.class;
		else
			throw new RuntimeException("Impossible");
	}
	
}
