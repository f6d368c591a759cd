/*
 * Builds the JSON model that the print designer uses for its controls. readJson loads a JSON
 * template from the classpath, picking one of two resources by the tenant's "richtext_print"
 * property, and getControlModel fills its quoted placeholders with the enabled languages, the date
 * and time formats from FormatModel and the fonts stored for the tenant. The custom fonts are then
 * appended to the template's FontMapping array. Every text replacement has to run before the
 * string is parsed, since each quoted placeholder only becomes a JSON array once it is replaced.
 */
package kd.bos.print.business.control;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.utils.SerializeUtils;
import kd.bos.print.business.control.model.FormatModel;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.session.SystemPropertyUtils;

public class PrintControlUtils {

	private static final Log log = LogFactory.getLog(PrintControlUtils.class);

	/**
	 * 获取设计器控件信息
	 */
	public static String getControlModel() {
		// A null result means readJson hit an IOException, so it is turned into a business
		// exception here rather than failing later in parsing.
		String printModel = readJson();
		if (printModel == null) {
			throw new KDBizException("模型数据获取失败。");
		}
		// 语言
		IInteService inteService = ServiceFactory.getService(IInteService.class);
		// 获取当前环境支持的所有语言
		List<EnabledLang> languages = inteService.getLocalLangForPrint("1");
		// Each language becomes {Value: number, Name: name}; the placeholder includes its quotes,
		// so "${{Language}}" is swapped for a bare JSON array.
		List<Map<String, String>> langs = new ArrayList<>(10);
		for (EnabledLang lang : languages) {
			Map<String, String> map = new HashMap<>();
			map.put("Value", lang.getNumber());
			map.put("Name", lang.getName());
			langs.add(map);
		}
		printModel = printModel.replace("\"${{Language}}\"", SerializeUtils.toJsonString(langs));

		// 当前环境字体
		List<Map<String, String>> fontNameList = new ArrayList<>(10);
		List<Map<String, String>> fontMappingList = new ArrayList<>(10);
		// Fonts visible to the designer are those of the current tenant or those with source "1",
		// limited by the status filter added next.
		QFilter qFilter = new QFilter("tenantid", "=", RequestContext.get().getTenantId());
		qFilter.or(new QFilter("source", "=", "1")); // 商业字体设计阶段也能看到
		QFilter[] filters = new QFilter[]{qFilter, new QFilter("billstatus", "=", "B")};
		// Sorting by ordernum and then createtime decides which row wins when several fonts share
		// a name.
		DynamicObject[] fonts = BusinessDataServiceHelper.load("bos_prt_font", "number,name,source,alias,rcId",
				filters, "ordernum asc,createtime asc");
		// 按字体名去重
		Set<String> fontSet = new HashSet<>();
		// Only the first row per font name is kept, e.g. two rows named X with ordernum 1 and 2
		// yield just the ordernum 1 entry, and its alias and source.
		for (DynamicObject item : fonts) {
			String fontName = item.getString("name");
			String fontNum = item.getString("number");
			String alias = item.getString("alias");
			String source = item.getString("source");
			if (!fontSet.contains(fontName)) {
				fontSet.add(fontName);
				Map map = new HashMap<>();
				// The display name prefers a non-blank alias, but Value always stays the real font
				// name.
				map.put("Name", StringUtils.isNotBlank(alias) ? alias : fontName);
				map.put("Value", fontName);
				// source不为1即视为自定义字体
				map.put("IsCustom", !StringUtils.equals("1", source));
				fontNameList.add(map);
				// A null or any other non-"1" source counts as custom, and only those fonts get a
				// Name to Code (number) mapping.
				if (!StringUtils.equals("1", source)) {
					// 只解析自定义字体映射
					Map<String, String> mapper = new HashMap<>();
					mapper.put("Name", fontName);
					mapper.put("Code", fontNum);
					fontMappingList.add(mapper);
				}
			}
		}
		// 日期格式
		List<Map<String, String>> dateFormats = FormatModel.getDateFormats();
		printModel = printModel.replace("\"${{DateFormat}}\"", SerializeUtils.toJsonString(dateFormats));
		// 时间格式
		List<Map<String, String>> timeFormats = FormatModel.getTimeFormats();
		printModel = printModel.replace("\"${{TimeFormat}}\"", SerializeUtils.toJsonString(timeFormats));

		printModel = printModel.replace("\"${{FontName}}\"", SerializeUtils.toJsonString(fontNameList));
		// The template must already contain a FontMapping array, because the custom mappings are
		// appended to it and not created here.
		JSONObject json = JSONObject.parseObject(printModel);
		JSONArray fontMapping = json.getJSONArray("FontMapping");
		fontMapping.addAll(fontMappingList);

		boolean isHtmlEnable = false;
		return json.toJSONString();
	}

	private static String readJson() {
		String config = "/Control_norich.json";
		String enableRich = SystemPropertyUtils.getProptyByTenant("richtext_print", RequestContext.get().getTenantId());
		if ("true".equalsIgnoreCase(enableRich)) {
			config = "/Control.json";
		}
		// Reads the resource as UTF-8, one character at a time.
		try (InputStream in = PrintControlUtils.class.getResourceAsStream(config);
			 Reader reader = new InputStreamReader(in, "utf-8")) {
			StringBuffer sb = new StringBuffer();
			int ch;
			while ((ch = reader.read()) != -1) {
				sb.append((char) ch);
			}
			String printModel = sb.toString();
			// replaceAll takes a regex, and this one only removes CRLF pairs; lone line feeds stay
			// in the text.
			printModel = printModel.replaceAll("\r\n", "");
			return printModel;
		} catch (IOException ioException) {
			log.error(ioException);
		}
		return null;
	}
}
