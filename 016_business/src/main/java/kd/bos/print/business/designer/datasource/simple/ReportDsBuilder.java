/*
 * Builds the print-designer data source description for a report entity. init loads the entity
 * metadata named by entityNum and fills key, name and type; build assembles a map of those values
 * plus a tag; buildItems turns the entity's simple properties into field nodes through the
 * parent's createFieldNode. setEntityNum must be called first, since both init and buildItems look
 * up metadata by entityNum.
 */
package kd.bos.print.business.designer.datasource.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.print.business.designer.datasource.DsType;

public class ReportDsBuilder extends SimpleDsBuilder {

	private MainEntityType mainEntityType;

	@Override
	public void init() {
		// Key and display name come from the cached entity metadata, so the data source key equals
		// the entity name.
		mainEntityType = EntityMetadataCache.getDataEntityType(this.entityNum);
		key = mainEntityType.getName();
		name = mainEntityType.getDisplayName().toString();
		dsType = DsType.Report;
	}

	@Override
	public Map<String, Object> build() {

		init();

		Map<String, Object> ds = new HashMap<>(16);
		ds.put("Key", key);
		ds.put("Name", name);
		ds.put("IsDs", Boolean.TRUE);
		ds.put("IsDataGridDs", Boolean.TRUE);
		// Unlike the parent build, which stores dsType.getCode() and dsType.getIcon(), this map
		// holds the enum itself and a fixed icon string.
		ds.put("DsType", dsType);
		ds.put("Icon", "zhushujuyuan");

		Map<String, Object> tag = new HashMap<>();
		tag.put("Name", ResManager.loadKDString("主表", "PrintDataSourceUtil_0", PROJECT_NAME));
		tag.put("Color", "#FF991C");

		ds.put("Tag", tag);
		ds.put("Items", buildItems());
		return ds;
	}

	@Override
	public List buildItems() {
		MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNum);
		DataEntityPropertyCollection properties = mainEntityType.getProperties();
		List<Object> nodes = new ArrayList<>();
		for (IDataEntityProperty property : properties) {
			// Only top-level simple properties become fields; any other property kind is left out
			// of Items.
			if (property instanceof DynamicSimpleProperty) {
				nodes.add(createFieldNode((DynamicSimpleProperty) property));
			}
		}
		return nodes;
	}

}
