// Stand-in for the platform's template-text list column.
package kd.bos.list;

public class TemplateTextListColumn extends ListColumn {
}
