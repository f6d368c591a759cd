/*
 * Maps image storage paths to random identifiers and back, and XOR-scrambles the bytes of files
 * whose names mark them for it. save stores a new id-to-path row in t_bas_imagefilepathmapping and
 * returns the id plus the path's extension. getRealPath strips that extension, or a thumbnail
 * suffix, and looks the path up again. Both act only when the attachment service reports path
 * encryption on, and otherwise pass their input through. encode and decode share one XOR routine,
 * so applying both restores the original bytes.
 */
package kd.bos.service.image;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.fileservice.extension.FileServiceExt;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.service.attachment.AttachmentServiceImpl;

/**
 * 文件存储路径加密服务
 */
public class ImageFilePathService implements FileServiceExt {

    /**
     * Named parameter label for the file-id column, used by both the insert and the lookup.
     */
    public static final String FFILEID = ":FFILEID";

    private static Log log = LogFactory.getLog(ImageFilePathService.class);

    /**
     * XOR key: each byte read is XORed with it, and only the low eight bits of the result are
     * written.
     */
    private static int SECRETKEY = 0x263;
    


    /**
     * 生成不带连字符的文件标识
     * 
     * @return String
     */
    private String createAttId() {
        // Gives a 32-character hex string, which is stored in FFILEID.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 获取真实地址by 文件路径
     * 
     * @param pathOrId
     * @return String
     */
    @Override
    public String getRealPath(String pathOrId) {

        if (!StringUtils.isBlank(pathOrId) && imageEncrptyPath()) {

            String sql = "select fpath from t_bas_imagefilepathmapping where FFILEID = ? ";

            SqlParameter[] params = new SqlParameter[1];

            // Thumbnail ids look like "/<id>_thumbnails_<suffix>"; for example,
            // "/ab12_thumbnails_200.jpg" splits into id "ab12" and suffix "200.jpg".
            if (pathOrId.contains("_thumbnails_")) {

                String[] pathOrIdArr = pathOrId.split("_thumbnails_");

                String uuidOrPath = pathOrIdArr[0].replace("/", "");

                params[0] = new SqlParameter(FFILEID, Types.VARCHAR, uuidOrPath);

                // Keeps the fpath of the last matching row, or null when no row matches.
                String realPath = DB.query(DBRoute.base, sql, params, (ResultSet rs) -> {
                    String path = null;
                    while (rs.next()) {
                        path = rs.getString("fpath");
                    }
                    return path;
                });

                if (StringUtils.isNotBlank(realPath)) {

                    // With stored path "img/cat.png" this yields "img/cat_thumbnails_200.jpg", the
                    // thumbnail beside the original file.
                    realPath = realPath.substring(0, realPath.lastIndexOf("."));

                    return realPath + "_thumbnails_" + pathOrIdArr[1];
                } else {
                    return pathOrId;
                }

            } else {

                String filedId = pathOrId;

                try {
                    // If decoding fails, the raw input is used unchanged.
                    filedId = URLDecoder.decode(pathOrId, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    log.error(e);
                }

                // Example: "a%2Fb%2Fab12.png" decodes to "a/b/ab12.png", keeps "ab12.png", then
                // drops the extension to give "ab12", the id that save issued. A trailing slash
                // leaves the string whole.
                int lastIndex = filedId.lastIndexOf("/");

                if (lastIndex > -1 && filedId.length() > lastIndex + 1) {
                    filedId = filedId.substring(lastIndex + 1);
                }

                if (filedId.contains(".")) {

                    filedId = filedId.substring(0, filedId.lastIndexOf("."));
                }

                params[0] = new SqlParameter(FFILEID, Types.VARCHAR, filedId);

                String realPath = DB.query(DBRoute.base, sql, params, (ResultSet rs) -> {
                    String path = null;
                    while (rs.next()) {
                        path = rs.getString("fpath");
                    }
                    return path;
                });

                if (StringUtils.isBlank(realPath)) {
                    // Ids with no mapping fall back to the input, so plain paths still resolve.
                    return pathOrId;
                }

                return realPath;
            }

        } else {
            return pathOrId;
        }
    }

    @Override
    public InputStream checkFile(InputStream inputStream, String s) {
        return inputStream;
    }

    /**
     * 保存文件路径映射，返回加密后的文件标识
     * 
     * @param path
     * @return String
     */
    @Override
    public String save(String path) {

        if (!imageEncrptyPath()) {
            return path;
        }

        String attId = createAttId();

        List<Object[]> params = new ArrayList<Object[]>();

        SqlParameter[] value = new SqlParameter[3];

        // The primary key comes from the table's id generator and is separate from the random file
        // id.
        long id = DB.genLongId("t_bas_imagefilepathmapping");

        value[0] = new SqlParameter(":FID", Types.BIGINT, id);

        value[1] = new SqlParameter(FFILEID, Types.VARCHAR, attId);

        value[2] = new SqlParameter(":FPATH", Types.NVARCHAR, path);

        params.add(value);

        String sql = "INSERT INTO t_bas_imagefilepathmapping(FID,FFILEID,FPATH) VALUES (?, ?, ?)";

        DB.executeBatch(DBRoute.base, sql, params);

        // The appended extension ("x/y.png" gives "<id>.png") is removed again by getRealPath
        // before the lookup.
        int dotIndex = path.lastIndexOf(".");
        if (dotIndex > -1) {
            attId = attId + path.substring(dotIndex);
        }

        return attId;
    }

    private boolean imageEncrptyPath() {
        // The setting is read on every call, so changing it affects later calls; earlier ids
        // resolve only while it stays on.
        IAttachmentService service = new AttachmentServiceImpl();
        return service.isImageEncrptyPath();
    }

	@Override
	public InputStream encode(String orignalPath, InputStream in) {
		// Scrambling applies when the last path segment starts with "kdimg" or the whole path ends
		// with it.
		String fileName = orignalPath.substring(StringUtils.lastIndexOf(orignalPath, "/") + 1);
		if (fileName.startsWith("kdimg") || orignalPath.endsWith("kdimg")) {
			try {
				return XORCode(in);
			} catch (Exception e) {
				log.error(e);
				// Errors are logged and then rethrown unchecked, since this method declares no
				// checked exceptions.
				throw new RuntimeException(e);
			}
		}
		return in;
	}

	@Override
	public InputStream decode(String orignalPath, InputStream in) {
		String fileName = orignalPath.substring(StringUtils.lastIndexOf(orignalPath, "/") + 1);
		if (fileName.startsWith("kdimg")|| orignalPath.endsWith("kdimg")) {
			try {
				return XORCode(in);
			} catch (Exception e) {
				log.error(e);
				throw new RuntimeException(e);
			}
		}
		return in;
	}

	/**
	 * Reads the whole stream into memory one byte at a time and closes the input. XOR is its own
	 * inverse, so encode and decode can both use this routine.
	 */
	private static InputStream XORCode(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			out.write(b ^ SECRETKEY);
		}
		ByteArrayInputStream resultIn = new ByteArrayInputStream(out.toByteArray());
		in.close();
		out.close();
		return resultIn;
	}
}
