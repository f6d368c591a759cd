package kd.bos.form.plugin.print;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.isv.ISVService;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.deploy.DeployMetadata;
import kd.bos.print.core.ctrl.common.util.FileUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Files of old-style print templates exported from the template management: a template as a
 * deploy file (&lt;number&gt;.dym, the format the template import reads back), a folder zipped, a
 * path checked, a folder deleted.
 */
public class PrintMetaUtils {
	private static final String FORMMETA = "bos_formmeta";

	private PrintMetaUtils() {
	}

	/**
	 * Writes the template's deploy file into the folder (made when missing); its developer is the
	 * template's, else the current one. Returns the file, or null for a template that is not there.
	 */
	public static File expFormMetadata(String tplId, String dir, String exportType) {
		DynamicObject row = BusinessDataServiceHelper.loadSingle(tplId, FORMMETA);
		if (row == null) {
			return null;
		}
		DesignMeta meta = new DesignMeta();
		meta.setId(tplId);
		meta.setNumber(row.getString("number"));
		meta.setName(row.getLocaleString("name") == null ? null : row.getLocaleString("name").getLocaleValue());
		meta.setModelType(row.getString("modeltype"));
		String isv = row.getString("isv");
		meta.setIsv(StringUtils.isBlank(isv) ? ISVService.getISVInfo().getId() : isv);
		meta.setBizappId(row.get("bizappid") instanceof DynamicObject ? String.valueOf(((DynamicObject) row.get("bizappid")).getPkValue())
				: row.getString("bizappid"));
		Object entity = row.get("basedatafield");
		meta.setBaseDataField(entity instanceof DynamicObject ? String.valueOf(((DynamicObject) entity).getPkValue()) : (String) entity);
		meta.setData(row.getString("data"));
		DeployMetadata deploy = new DeployMetadata();
		deploy.setId(tplId);
		deploy.setMasterId(tplId);
		deploy.getDesignMetas().add(meta);
		try {
			Path folder = Files.createDirectories(Paths.get(checkFilePath(dir)));
			Path file = folder.resolve(meta.getNumber() + ".dym");
			Files.write(file, new DcxmlSerializer(DeployMetadata.getDCBinder()).serializeToString(deploy, null)
					.getBytes(StandardCharsets.UTF_8));
			return file.toFile();
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/**
	 * Zips the folder's files (the list given too, when not inside it) into &lt;dir&gt;/&lt;appNumber&gt;.zip,
	 * entries named by their path under the folder.
	 */
	public static void zipFiles(String appNumber, String dir, List<File> files) throws IOException {
		Path folder = Paths.get(checkFilePath(dir));
		Path zip = folder.resolve(appNumber + ".zip");
		List<Path> entries = new ArrayList<>();
		try (Stream<Path> walk = Files.walk(folder)) {
			entries.addAll(walk.filter(Files::isRegularFile).filter(p -> !p.equals(zip)).sorted().collect(Collectors.toList()));
		}
		for (File f : files == null ? new ArrayList<File>() : files) {
			if (!entries.contains(f.toPath())) {
				entries.add(f.toPath());
			}
		}
		try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream zos = new ZipOutputStream(out)) {
			for (Path p : entries) {
				String name = p.startsWith(folder) ? folder.relativize(p).toString().replace(File.separatorChar, '/') : p.getFileName().toString();
				zos.putNextEntry(new ZipEntry(name));
				Files.copy(p, zos);
				zos.closeEntry();
			}
		}
	}

	/** The path, normalized; refused when it climbs out of itself (".."). */
	public static String checkFilePath(String path) {
		if (path == null || Paths.get(path).normalize().toString().contains("..")) {
			throw new IllegalArgumentException("invalid file path: " + path);
		}
		return Paths.get(path).normalize().toString();
	}

	/** Deletes a file, or a folder with all it holds. */
	public static void deleteKd(File file) throws IOException {
		if (!FileUtil.delete(file)) {
			throw new IOException("cannot delete " + file);
		}
	}
}
