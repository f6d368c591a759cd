/*
 * Builds the print data source for a form's main entity and puts one child data source for each
 * top-level entry entity inside it. build runs init to find the main entity and choose the tag,
 * then lists the main entity's own fields through buildItems. Each entry entity that is not a
 * sub-entry goes to an Entry builder taken from PrintDataSourceUtil. setEntityMetadata must be
 * called before build, and setDsType may be called to mark the source as a related one.
 */
package kd.bos.print.business.designer.datasource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.LargeTextField;

public class MainDsBuilder extends FormDsBuilder {
    private static final String PROJECT_NAME = "bos-print-business";
    /**
     * Source of all entities; init and build both read it, so it must be set before build.
     */
    private EntityMetadata entityMetadata;
    private String tagName;
    private String tagColor;

    @Override
    public void init() {
        // The first MainEntity in the metadata becomes this.entity, and its key and name become
        // the data source's key and name.
        List<Entity<?, ?>> entitys = entityMetadata.getEntitys();
        for (Entity entity : entitys) {
            if (entity instanceof MainEntity) {
                this.entity = entity;
                break;
            }
        }
        key = this.entity.getKey();
        name = this.entity.getName().toString();
        // Ref keeps its related tag; any other value, null included, is reset to Main with the
        // main-table tag.
        if (this.dsType == DsType.Ref) {
            tagName = ResManager.loadKDString("关联", "PrintDataSourceUtil_1",
                    PROJECT_NAME, new Object[0]);
            tagColor = "#16B0F1";
        } else {
            this.dsType = DsType.Main;
            tagName = ResManager.loadKDString("主表", "PrintDataSourceUtil_0",
                    PROJECT_NAME, new Object[0]);
            tagColor = "#FF991C";
        }
    }

    public MainDsBuilder setDsType(DsType dsType) {

        this.dsType = dsType;
        return this;
    }

    @Override
    public Map<String, Object> build() {
        // init runs on every build, so a dsType or metadata set after construction takes effect
        // here.
        init();
        Map<String, Object> mainDs = new HashMap<>();
        mainDs.put("Key", key);
        mainDs.put("Name", name);
        mainDs.put("IsDs", Boolean.TRUE);
        mainDs.put("DsType", dsType);
        mainDs.put("Icon", "zhushujuyuan");
        Map<String, Object> tag = new HashMap<>();
        tag.put("Name", tagName);
        tag.put("Color", tagColor);
        mainDs.put("Tag", tag);

        List mainItems = buildItems();
        mainDs.put("Items", mainItems);

        List<Entity<?, ?>> entitys = entityMetadata.getEntitys();
        for (Entity entity : entitys) {
            // Only top-level entries get their own data source; sub-entries and non-entry entities
            // are skipped.
            if (!(entity instanceof EntryEntity) || (entity instanceof SubEntryEntity)) {
                continue;
            }
            // The child builder gets isCheckDBField but not showFields, so the whitelist does not
            // reach entry data sources.
            FormDsBuilder builder = (FormDsBuilder) PrintDataSourceUtil.getBuilder(DsType.Entry);
            builder.setCheckDBField(isCheckDBField);
            Map<String, Object> node = builder.setEntity(entity).build();
            // Each entry goes in at index 0, so entries come before the main fields and in reverse
            // order. For example, entries A then B yield [B, A, field1, …].
            mainItems.add(0, node);
        }
        return mainDs;
    }

    @Override
    public List buildItems() {
        List<Object> nodes = new ArrayList<>();
        for (EntityItem<?> element : entity.getItems()) {
            // 分录在 build 中单独生成数据源
            if (element instanceof EntryEntity) {
                continue;
            }
            // Basedata fields skip isShowField and are expanded starting at treeHeight 2. That
            // allows one nested level of expansion before basedataEntityNode limits it to name and
            // number.
            if (element instanceof BasedataField) {
                if (StringUtils.isEmpty(((BasedataField) element).getFieldName())) {
                    continue;
                }
                Map<String, Object> basedataNode = basedataEntityNode((BasedataField) element, element.getKey(),
                        element.getName().toString(), 2);
                nodes.add(basedataNode);
                continue;
            }
            if (element instanceof Field && isShowField(element)) {
                if (element instanceof BasedataPropField) {
                    BasedataPropField basdataProp = (BasedataPropField) element;
                    String newKey = basdataProp.getControlField().getKey() + "." + basdataProp.getRefDisplayProp();
                    nodes.add(createFieldNode(newKey, basdataProp.getName().getLocaleValue(), element));
                    continue;
                } else if (element instanceof MulBasedataField) {
                    nodes.add(createFieldNode(element.getKey(), element.getName().toString(), element));
                    continue;
                } else if (element instanceof LargeTextField) {
                    // A large text field gives two nodes: the plain key captioned as title and
                    // key_tag captioned as content.
                    nodes.add(createFieldNode(element.getKey(), element.getName().toString() + ResManager.loadKDString("-标题",
                            "MainDsBuilder_1", PROJECT_NAME, new Object[0]), element));
                    nodes.add(createFieldNode(element.getKey() + "_tag", element.getName().toString() + ResManager.loadKDString("-内容",
                            "MainDsBuilder_2", PROJECT_NAME, new Object[0]), element));
                    continue;
                }
                // Date range start and end keys are used as they are, not prefixed as in nested
                // basedata nodes, because they are fields of the main entity.
                if (element instanceof DateRangeField) {
                    DateRangeField dateRange = (DateRangeField) element;
                    if (StringUtils.isNotBlank(dateRange.getStartDateFieldName())) {
                        String newKey = dateRange.getStartDateFieldKey();
                        String newname = element.getName() + ResManager.loadKDString("-开始", "MainDsBuilder_3",
                                PROJECT_NAME, new Object[0]);
                        nodes.add(createFieldNode(newKey, newname, element));
                    }
                    if (StringUtils.isNotBlank(dateRange.getEndDateFieldName())) {
                        String newKey = dateRange.getEndDateFieldKey();
                        String newname = element.getName() + ResManager.loadKDString("-结束", "MainDsBuilder_4",
                                PROJECT_NAME, new Object[0]);
                        nodes.add(createFieldNode(newKey, newname, element));
                    }
                } else {
                    // When the check is on, fields without a database column are left out; turning
                    // it off also shows non-persisted fields.
                    if (isCheckDBField && StringUtils.isEmpty(((Field) element).getFieldName())) {
                        continue;
                    }
                    nodes.add(createFieldNode(element.getKey(), element.getName().toString(), element));
                }
            }
        }
        return nodes;
    }

    public EntityMetadata getEntityMetadata() {
        return entityMetadata;
    }

    public MainDsBuilder setEntityMetadata(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
        return this;
    }
}
