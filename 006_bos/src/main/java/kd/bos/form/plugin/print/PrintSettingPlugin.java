/*
 * Loads and saves a user's per-form print choices. On new data, it fills the template combo from
 * the form's enabled template rows. It then restores the template, printer and language from the
 * stored JSON setting. On OK, it merges the current values back into that setting, stores it,
 * returns it to the parent and closes. Both paths read the setting fresh through setting(), so
 * keys this form does not edit survive the round trip.
 */
package kd.bos.form.plugin.print;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

/**
 * The PC print settings (bos_printsetting), opened by the print-setting operation with the form
 * ("formid") and its view kind ("formtype"): the template (the form's enabled templates, old and
 * new style), the cloud printer and the print language. OK writes them to the user's setting
 * "&lt;formid&gt;_printsetting" (other keys of the setting, such as bill-type and condition
 * settings, are kept) and closes; cancel closes.
 */
public class PrintSettingPlugin extends AbstractFormPlugin {
	private static final String TEMPLATEID = "templateid";
	private static final String PRINTERID = "printerid";
	private static final String PRINTLANG = "printlang";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners("btnok", "btncancel");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		String formId = formId();
		List<ComboItem> items = new ArrayList<>();
		for (Map.Entry<String, String> tpl : templates(formId).entrySet()) {
			// Each item's value is the template id and its caption is the template's name, so the
			// stored template id set below can select its option.
			items.add(new ComboItem(new LocaleString(tpl.getValue()), tpl.getKey()));
		}
		this.<ComboEdit>getControl(TEMPLATEID).setComboItems(items);
		Map<String, Object> setting = setting(formId);
		if (setting.get(TEMPLATEID) != null) {
			getModel().setValue(TEMPLATEID, setting.get(TEMPLATEID));
		}
		if (setting.get(PRINTERID) != null) {
			getModel().setValue(PRINTERID, setting.get(PRINTERID));
		}
		Object lang = setting.get(PRINTLANG);
		// Without a stored language the request's language is shown, so a first save records it
		// explicitly.
		getModel().setValue(PRINTLANG, lang != null ? lang : RequestContext.get().getLang().toString());
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		if ("btnok".equals(((Control) evt.getSource()).getKey())) {
			Map<String, Object> setting = setting(formId());
			Object template = getModel().getValue(TEMPLATEID);
			Object printer = getModel().getValue(PRINTERID);
			put(setting, TEMPLATEID, template);
			// A printer chosen from a base-data field arrives as a DynamicObject. Only its primary
			// key is stored, so the JSON holds a plain value.
			put(setting, PRINTERID, printer instanceof DynamicObject ? ((DynamicObject) printer).getPkValue() : printer);
			put(setting, PRINTLANG, getModel().getValue(PRINTLANG));
			// The setting was re-read just above, so bill-type and condition keys written
			// elsewhere are kept. The request's user id must parse as a long.
			UserConfigServiceHelper.setSetting(Long.parseLong(RequestContext.get().getUserId()), formId() + "_printsetting",
					SerializationUtils.toJsonString(setting));
			getView().returnDataToParent(setting);
		}
		getView().close();
	}

	private static void put(Map<String, Object> setting, String key, Object value) {
		// Blank values remove the key rather than store an empty value, so readers fall back to
		// their own defaults.
		if (StringUtils.isBlank(value)) {
			setting.remove(key);
		} else {
			setting.put(key, value);
		}
	}

	private String formId() {
		return (String) getView().getFormShowParameter().getCustomParam("formid");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> setting(String formId) {
		String data = UserConfigServiceHelper.getSetting(Long.parseLong(RequestContext.get().getUserId()), formId + "_printsetting");
		Map<String, Object> setting = new LinkedHashMap<>();
		// A missing setting yields an empty insertion-ordered map, so callers can add keys without
		// null checks.
		if (StringUtils.isNotBlank(data)) {
			setting.putAll(SerializationUtils.fromJsonString(data, Map.class));
		}
		return setting;
	}

	/** The form's templates that are not disabled: id to name (old ones from the form metadata, new ones from the template store). */
	private static Map<String, String> templates(String formId) {
		Map<String, String> templates = new LinkedHashMap<>();
		DynamicObject[] rows = BusinessDataServiceHelper.load("bas_manageprinttpl", "printtplid, type, enable",
				new QFilter[] { new QFilter("billformid", "=", formId) });
		for (DynamicObject row : rows) {
			// Only rows whose enable is "0" or that lack a template reference are skipped. Any
			// other enable value, null included, counts as enabled.
			if ("0".equals(row.getString("enable")) || row.getDynamicObject("printtplid") == null) {
				continue;
			}
			String id = row.getDynamicObject("printtplid").getPkValue().toString();
			// Type "B" rows take their name from bos_print_meta, others from bos_formmeta. When no
			// name row is found, the template is listed under its id.
			DynamicObject name = "B".equals(row.getString("type"))
					? QueryServiceHelper.queryOne("bos_print_meta", "name", new QFilter[] { new QFilter("id", "=", id) })
					: QueryServiceHelper.queryOne("bos_formmeta", "name", new QFilter[] { new QFilter("id", "=", id) });
			templates.put(id, name == null ? id : name.getString("name"));
		}
		return templates;
	}
}
