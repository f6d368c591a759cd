/*
 * Maps opaque file ids to stored file paths through table t_bas_filepathmapping, acting as a
 * file-service extension. When the attachment service reports that paths are encrypted, save
 * stores the path under a new random id and returns that id in its place. getRealPath does the
 * reverse lookup and returns its input unchanged when no mapping is found. checkFile passes an
 * upload stream through spreadsheet security verification only when the check.file.security system
 * property is set.
 */
package kd.bos.service.attachment;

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
import kd.bos.servicehelper.util.ExcelHelper;

/**
 * 文件服务扩展：文件ID与真实路径的映射
 */
public class FilePathService implements FileServiceExt {

    private static Log log = LogFactory.getLog(FilePathService.class);

    private String createAttId() {
        // A UUID without hyphens is 32 hex characters and has no ".", so getRealPath treats it as
        // an id rather than a path.
        return UUID.randomUUID().toString().replace("-", "");
    }

    private boolean encrptyPath() {
        // A new attachment service instance is asked on every call, so save follows the current
        // setting.
        IAttachmentService service = new AttachmentServiceImpl();
        return service.isEncrptyPath();
    }

    @Override
    public String getRealPath(String pathOrId) {
        if (StringUtils.isBlank(pathOrId)) {
            return pathOrId;
        }
        // 含"."的视为真实路径，直接返回
        if (pathOrId.contains(".")) {
            return pathOrId;
        }
        String sql = "select fpath from t_bas_filepathmapping where FFILEID = ? ";
        SqlParameter[] params = new SqlParameter[1];
        String filedId = pathOrId;
        try {
            // Decoding happens before the last segment is taken, so an encoded "/" also counts as
            // a separator; if decoding fails, the raw input is used.
            filedId = URLDecoder.decode(pathOrId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error(e);
        }
        // Only the text after the last "/" is the lookup key: "a/b/abc123" gives "abc123", while
        // "a/b/" has nothing after the slash and is kept whole.
        int lastIndex = filedId.lastIndexOf("/");
        if (lastIndex > -1) {
            if (filedId.length() > lastIndex + 1) {
                filedId = filedId.substring(lastIndex + 1);
            }
        }
        params[0] = new SqlParameter(":FFILEID", java.sql.Types.VARCHAR, filedId);
        // If several rows match, the last one read wins; with no row, path stays null.
        String realPath = DB.query(DBRoute.base, sql, params, (ResultSet rs) -> {
            String path = null;
            while (rs.next()) {
                path = rs.getString("fpath");
            }
            return path;
        });
        // An unmapped id is handed back as given.
        if (StringUtils.isBlank(realPath)) {
            return pathOrId;
        }
        return realPath;
    }

    public InputStream checkFile(InputStream inputStream, String fileName) {
        // Off by default; only "true", in any case, turns verification on.
        boolean checkFile = Boolean.parseBoolean(System.getProperty("check.file.security", "false"));

        if (!checkFile) {
            return inputStream;
        }

        return ExcelHelper.excelSecurityVerification(inputStream, fileName);
    }

    public String save(String path) {
        if (!encrptyPath()) {
            return path;
        }

        String attId = createAttId();
        List<Object[]> params = new ArrayList<>();
        SqlParameter[] value = new SqlParameter[3];
        // FID comes from the platform id generator for this table and is separate from the random
        // FFILEID handed back to the caller.
        long id = DB.genLongId("t_bas_filepathmapping");
        value[0] = new SqlParameter(":FID", Types.BIGINT, id);
        value[1] = new SqlParameter(":FFILEID", Types.VARCHAR, attId);
        value[2] = new SqlParameter(":FPATH", Types.NVARCHAR, path);
        params.add(value);
        String sql = "INSERT INTO t_bas_filepathmapping(FID,FFILEID,FPATH) VALUES (?, ?, ?)";
        // getRealPath can resolve the returned id only after this one-row batch has been written.
        DB.executeBatch(DBRoute.base, sql, params);
        return attId;
    }

}
