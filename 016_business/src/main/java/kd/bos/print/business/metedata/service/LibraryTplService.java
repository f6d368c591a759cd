/*
 * Template service for library templates, pointing the shared persistence at its own entity key
 * and table. Its data source list is always just the system data source. updatePrintMeta parses
 * the designer content, merges the supplied locale values, and then, in one transaction, updates
 * the main template row with SQL and replaces the name row for the current language. It returns
 * the parsed metadata together with the merged locale map.
 */
package kd.bos.print.business.metedata.service;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.utils.SerializeUtils;
import kd.bos.print.business.designer.OpResult;
import kd.bos.print.business.designer.datasource.DsType;
import kd.bos.print.business.designer.datasource.PrintDataSourceUtil;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.business.metedata.bean.LibraryDesignMetadata;
import kd.bos.print.business.metedata.bean.LibraryDesignMetadataL;

public class LibraryTplService extends AbstractTplService<LibraryDesignMetadata> {

	/**
	 * Entity types are resolved lazily on first use and kept in static fields shared by every
	 * instance.
	 */
	private static IDataEntityType tplType= null;
	private static IDataEntityType tplTypeL= null;
	
	@Override
	public IDataEntityType getDataEntityType() {
		if (tplType == null) {
			tplType = OrmUtils.getDataEntityType(LibraryDesignMetadata.class);
		}
	   return tplType;
	}
	
	public IDataEntityType getDataEntityLType() {
		if (tplTypeL == null) {
			tplTypeL = OrmUtils.getDataEntityType(LibraryDesignMetadataL.class);
		}
	   return tplTypeL;
	}
	
	/**
	 * Overrides the inherited key and table so the existence check and the SQL below target the
	 * library template storage; PRINT_RESOURCE keeps its default.
	 */
	public LibraryTplService() {
		PRINT_METEDATA = "bos_printtpl_lbr";
		PRINT_METEDATA_TABLE = "t_svc_printtpl";
	}
	

	/**
	 * Ignores every argument and returns an unmodifiable one-element list holding the system data
	 * source.
	 */
	@Override
	public List loadDataSource(String entityId, List<Map> refDsList, List<Map> customDsList,
			OpResult opResult) {
		Map<String, Object> systemDs = PrintDataSourceUtil.getBuilder(DsType.Sys).build();
    	return Collections.singletonList(systemDs);
	}

	@Override
	public PrintTplObj updatePrintMeta(Map<String, Object> content, String localValueStr, String curLang) {
		PrintMetadata printMetadata = PrintMetadataUtil.parseMetadata(content, curLang);
        Map<String,Map<String,Object>> localeValueMap = SerializeUtils.fromJsonString(localValueStr, Map.class);
        Map<String, LocaleValue> newLocalValueMap = PrintMetadataUtil.mergeMetedata(printMetadata,localeValueMap,curLang);
	       
        // The language table name is the main table name with "_L" appended, for example
        // "t_svc_printtpl_L".
        String metaTableL = PRINT_METEDATA_TABLE+"_L";
        try(TXHandle tx = TX.required()) {
	        // The main row update goes through DBRoute.base, while the language row statements
	        // below use DBRoute.basedata.
	        String sql = "update %s set fdata=?,fnumber=?,fmodifierid=?,fmodifytime=?,fdirection=? where fid=?";
 	        sql=String.format(sql,this.PRINT_METEDATA_TABLE);
 	        SqlParameter[] params=new SqlParameter[6];
 	        params[0]=new SqlParameter("fdata", java.sql.Types.LONGNVARCHAR,printMetadata.toString());
 	        params[1]=new SqlParameter("fnumber", java.sql.Types.VARCHAR,printMetadata.getKey());
 	        params[2]=new SqlParameter("fmodifierid", java.sql.Types.BIGINT,RequestContext.get().getUserId());
 	        params[3]= new SqlParameter("fmodifytime", java.sql.Types.TIMESTAMP, new Date());
  	        // Only a paper direction equal to "vertical" stores "B"; any other value, including
  	        // null, stores "A".
  	        String direction = "vertical".equals(printMetadata.getPaper().getPaperDirection()) ? "B" : "A";
  	        params[4]= new SqlParameter("fdirection", java.sql.Types.VARCHAR,direction);
 	        params[5]=new SqlParameter("fid", java.sql.Types.VARCHAR,printMetadata.getId());
 	      	DB.execute(DBRoute.base,sql,params);
				 
 	        // Deleting and then inserting replaces only the current language's name row; rows for
 	        // other locales stay as they are.
 	        sql="delete from %s where fid=? and flocaleid=? ";
	         sql=String.format(sql,metaTableL);
	         params=new SqlParameter[2];
	         params[0]=new SqlParameter("fid", java.sql.Types.VARCHAR,printMetadata.getId());
	         params[1]=new SqlParameter("flocaleid", java.sql.Types.VARCHAR,curLang);
	         DB.execute(DBRoute.basedata,sql,params);
	         sql="insert %s (fid,fpkid,fname,flocaleid) values(?,?,?,?)";
	         sql=String.format(sql,metaTableL);
	         params = new SqlParameter[4];
	         params[0] = new SqlParameter("fid", java.sql.Types.VARCHAR, printMetadata.getId());
	   	     // The new row's pkId is generated against the language table name.
	   	     params[1] = new SqlParameter("fpkid", java.sql.Types.VARCHAR, DB.genStringId(metaTableL));
			 params[2] = new SqlParameter("fname", java.sql.Types.VARCHAR, printMetadata.getName().get(curLang));
			 params[3] =new SqlParameter("flocaleid", java.sql.Types.VARCHAR, curLang);
			 DB.execute(DBRoute.basedata,sql,params);
        } catch (Throwable e1) {
    		throw e1;
		} 
		// The merged locale map is computed before any write, so it is returned whatever the
		// database held before.
		return new PrintTplObj(printMetadata, newLocalValueMap);
	}

}
