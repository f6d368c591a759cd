/*
 * Describes an entry or sub-entry entity as a grid data source. The constructor fixes dsType, and
 * init() reads key and name from the entity, so setEntity must be called before build(). build()
 * adds IsDataGridDs for Entry and IsSubDataGridDs for any other type. buildItems() walks the
 * entity's items from depth 1 and turns each field into zero, one or two field nodes according to
 * its kind.
 */
package kd.bos.print.business.designer.datasource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.LargeTextField;

public class EntryDsBuilder extends FormDsBuilder {
	private static final String PROJECT_NAME = "bos-print-business";

	public EntryDsBuilder(DsType dsType) {
		this.dsType = dsType;
	}

	@Override
	public void init() {
		// Throws NullPointerException if no entity was set.
		key = this.entity.getKey();
		name = this.entity.getName().toString();
	}

	@Override
	public Map<String, Object> build() {
		Map<String, Object> entryNode = super.build();
		// Any type other than Entry, not only Subentry, is marked as a sub-grid source.
		if (this.dsType == DsType.Entry) {
			entryNode.put("IsDataGridDs", Boolean.TRUE);
		} else {
			entryNode.put("IsSubDataGridDs", Boolean.TRUE);
		}
		return entryNode;
	}

	@Override
	public List buildItems() {

		// The entity must be an EntryEntity or the cast throws ClassCastException.
		return buildEntryNode((EntryEntity) this.entity, 1);
	}

	private List<Object> buildEntryNode(EntryEntity entry, int treeHeight) {

		List<Object> nodes = new ArrayList();
		// Only depths 1 and 2 produce nodes; deeper calls return an empty list. Basedata fields
		// are handed on one level deeper, depth 2 from buildItems.
		if (treeHeight <= 2) {
			// The sequence node appears only when showFields is null, so even an empty non-null
			// filter list drops it while still keeping all other fields.
			if (showFields == null && StringUtils.isNotBlank(entry.getSeqFieldName())) {
				// 序号
				Map node = createFieldNode("seq",
						ResManager.loadKDString("序号", "EntryDsBuilder_0", PROJECT_NAME, new Object[0]),
						FieldType.Number);

				nodes.add(node);
			}
			for (EntityItem<?> element : entry.getItems()) {
				final String curHeadKey = element.getKey();
				final String curHeadName = element.getName().toString();

				// With DB-field checking on, a basedata field without a column name is skipped.
				if (element instanceof BasedataField) {
					if (isCheckDBField && StringUtils.isEmpty(((BasedataField) element).getFieldName())) {
						continue;
					}
					Map<String, Object> basedataNode = basedataEntityNode((BasedataField) element, curHeadKey,
							curHeadName, treeHeight + 1);
					nodes.add(basedataNode);
				} else if (element instanceof SubEntryEntity) {
					continue;
				} else if (element instanceof MulBasedataField) {
					nodes.add(createFieldNode(curHeadKey, curHeadName, element));
				} else if (element instanceof Field) {
					if (!isShowField(element)) {
						continue;
					}
					// A date range becomes two nodes, a start and an end, each with its own key
					// and suffix. With checking on, each half is kept only if its own column name
					// is non-blank.
					if (element instanceof DateRangeField) {
						DateRangeField dateRange = (DateRangeField) element;
						if (!isCheckDBField || StringUtils.isNotBlank(dateRange.getStartDateFieldName())) {
							String newKey = dateRange.getStartDateFieldKey();
							String newname = element.getName()
									+ ResManager.loadKDString("-开始", "EntryDsBuilder_1", PROJECT_NAME, new Object[0]);

							nodes.add(createFieldNode(newKey, newname, element));

						}
						if (!isCheckDBField || StringUtils.isNotBlank(dateRange.getEndDateFieldName())) {
							String newKey = dateRange.getEndDateFieldKey();
							String newname = element.getName()
									+ ResManager.loadKDString("-结束", "EntryDsBuilder_2", PROJECT_NAME, new Object[0]);
							nodes.add(createFieldNode(newKey, newname, element));
						}
					} else {
						if (isCheckDBField && StringUtils.isEmpty(((Field)element).getFieldName())) {
							continue;
						}
						// A non-empty showFields works as a class whitelist: the element stays
						// only if it is an instance of at least one listed class.
						if (showFields != null 
								&& !showFields.isEmpty() 
								&& !(element instanceof SubEntryEntity)		//子单据体子字段不在配置中体现
								&& showFields.stream().noneMatch(clazz -> clazz.isInstance(element)))
							continue;
						
						// Emits a node only when a control field exists, keyed by control key and
						// display property, e.g. "material" and "name" give "material.name". It
						// never falls through to the generic node.
						if (element instanceof BasedataPropField) {
							BasedataPropField basdataProp = (BasedataPropField) element;
							if (basdataProp.getControlField() != null) {
								String curHeadKey2 = basdataProp.getControlField().getKey() + "." + basdataProp.getRefDisplayProp();
								String curHeadName2 = basdataProp.getName().getLocaleValue();
								nodes.add(createFieldNode(curHeadKey2, curHeadName2, element));
							}
							continue;
						}
						// A large text field yields two nodes, a title under its key and content
						// under key + "_tag", e.g. "remark" and "remark_tag".
						if (element instanceof LargeTextField) {
							nodes.add(createFieldNode(element.getKey(), element.getName().toString() + ResManager.loadKDString("-标题", "EntryDsBuilder_3", PROJECT_NAME, new Object[0]), element));
							nodes.add(createFieldNode(element.getKey() + "_tag", element.getName().toString() + ResManager.loadKDString("-内容", "EntryDsBuilder_4", PROJECT_NAME, new Object[0]), element));
						} else {
							nodes.add(createFieldNode(curHeadKey, curHeadName, element));
						}
					}
				}
			}
		}
		return nodes;
	}
}
