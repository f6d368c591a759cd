// The host's service table: a service name (or interface) to the class that does its work.
package kd.bos.host;

import java.util.HashMap;
import java.util.Map;

public class Services {
    private static final Map<String, String> NAMES = new HashMap<>();
    private static final Map<String, Object> INSTANCES = new HashMap<>();

    static {
        NAMES.put("SystemParamService", "kd.bos.host.SystemParamService");
        NAMES.put("MetadataService", "kd.bos.host.HostMetadataService");
        NAMES.put("IAttachmentService", "kd.bos.service.attachment.AttachmentServiceImpl");
        NAMES.put("ILogService", "kd.bos.host.HostLogService");
        NAMES.put("IOrgService", "kd.bos.host.HostOrgService");
        NAMES.put("ICodeRuleService", "kd.bos.coderule.service.CodeRuleServiceImpl");
        NAMES.put("PermissionService", "kd.bos.host.HostPermission");
        NAMES.put("IInteService", "kd.bos.host.HostInteService");
        NAMES.put("IWorkflowService", "kd.bos.host.HostWorkflowService");
        NAMES.put("FormService", "kd.bos.host.HostFormService");
        NAMES.put("BosPrintBusinessService", "kd.bos.print.business.service.BosPrintBusinessServiceImpl");
        NAMES.put("BosPrintService", "kd.bos.print.service.BosPrintServiceImpl");
        NAMES.put("EarlyWarnService", "kd.bos.host.HostEarlyWarnService");
        NAMES.put("MetadataLogService", "kd.bos.host.HostMetadataLogService");
        NAMES.put("ITimeService", "kd.bos.service.TimeService");
        NAMES.put("IUserService", "kd.bos.host.HostUserService");
        NAMES.put("importService", "kd.bos.form.plugin.impt.ImportService");
    }

    public static synchronized Object get(String name) {
        String simple = name.substring(name.lastIndexOf('.') + 1);
        return INSTANCES.computeIfAbsent(simple, n -> {
            String cls = NAMES.get(n);
            if (cls == null) {
                throw new IllegalArgumentException("no service " + name);
            }
            try {
                return Class.forName(cls).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("service " + n + " is not available: " + cls + " is not in the build", e);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Calls a service method by name, as the platform's dispatcher does. */
    public static Object invoke(String name, String method, Object... args) {
        Object service = get(name);
        for (java.lang.reflect.Method m : service.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == (args == null ? 0 : args.length)) {
                try {
                    return m.invoke(service, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                        : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("no method " + name + "." + method);
    }

    static {
        NAMES.put("ILicenseService", "kd.bos.host.HostLicenseService");
    }

    static {
        NAMES.put("IPrintService", "kd.bos.mservice.print.PrintServiceImp");
        NAMES.put("NotePrintService", "kd.bos.servicehelper.print.NotePrintService");
    }
}
