// Stand-in for the platform's import plug-in marker: a class the import dialog's ImportPlugin names.
package kd.bos.entity.plugin;

public interface IImportDataPlugin {
}
