/*
 * Base for template services that persist a design metadata bean together with one localized-name
 * row per language. Subclasses supply the entity types for the main and language records and may
 * replace the entity key and table name fields. saveOrUpdate checks for an existing record by
 * entity key and id, then dispatches to save or update. update first reads the stored record to
 * carry over its creation time and creator, then deletes and rewrites both the main and language
 * records inside one transaction. getMetadata reads a stored bean and parses its data string into
 * PrintMetadata.
 */
package kd.bos.print.business.metedata.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.business.designer.OpResult;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.business.metedata.bean.AbstractDesignMetadata;
import kd.bos.print.business.metedata.bean.AbstractDesignMetadataL;
import kd.bos.print.business.metedata.bean.DesignMetadata;
import kd.bos.print.business.metedata.bean.DesignMetadataL;
import kd.bos.print.business.metedata.bean.LibraryDesignMetadataL;
import kd.bos.print.business.service.BosPrintBusinessServiceImpl;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public abstract class AbstractTplService<T extends AbstractDesignMetadata> {

	
	/**
	 * Defaults that subclasses may overwrite in their constructors; the key drives the existence
	 * check in saveOrUpdate, and the table name is used by subclass SQL.
	 */
	protected String PRINT_METEDATA = "bos_print_meta";
	protected String PRINT_METEDATA_TABLE = "t_svc_printmeta";
	protected String  PRINT_RESOURCE = "bos_print_resource";
	
	private Log log = LogFactory.getLog(AbstractTplService.class);
	
	
	public String getMetedataKey() {
		return PRINT_METEDATA;
	}
	

	abstract public IDataEntityType getDataEntityType() ;
	
	abstract public IDataEntityType getDataEntityLType() ;
	
	public  T getDesignMeta(String tplId) {
		// Reads the record by id with the subclass's entity type; the cast to T is unchecked and
		// relies on that entity type matching T.
		return (T) BusinessDataReader.read(tplId, getDataEntityType(), false);
	}
	
	public PrintMetadata getMetadata(String tplId) {
		AbstractDesignMetadata designMeta = getDesignMeta(tplId);
		String metaData = designMeta.getData();
		return PrintMetadataUtil.parseMetadata(metaData);
	}
	
	
	public abstract  List loadDataSource(String entityId, List<Map> refDsList, List<Map> customDsList, OpResult opResult);
	
	
	
	public abstract PrintTplObj updatePrintMeta(Map<String, Object> content, String localValueStr, String curLang);
	
	/**
	 * Language rows are built before the transaction starts; both writes share one required
	 * transaction, and the rethrow passes any failure on after the handle closes.
	 */
	public void save(T designMeta) {
		List<AbstractDesignMetadataL> langList = getDesignMetaL(designMeta);
		try(TXHandle tx = TX.required()){
    		 BusinessDataWriter.save(getDataEntityType(), new Object[]{designMeta});
    		 BusinessDataWriter.save(getDataEntityLType(), langList.toArray());
    	} catch (Throwable e1) {
    		throw e1;
		} 
	};
	
	
	/**
	 * The stored record must be read before the delete below, because its creation time and
	 * creator are copied onto the incoming bean and would be gone afterwards.
	 */
	public void update(T designMeta) {
		String tplId = designMeta.getId();
		T dbDesignMeta = getDesignMeta(tplId);
		designMeta.setCreatetime(dbDesignMeta.getCreatetime());
		designMeta.setCreator(dbDesignMeta.getCreator());
		List<AbstractDesignMetadataL> designMetaL = getDesignMetaL(designMeta);
		try(TXHandle tx = TX.required()){
	  		BusinessDataWriter.delete(getDataEntityType(), new Object[]{designMeta.getId()});
	  		BusinessDataWriter.save(getDataEntityType(), new Object[]{designMeta});
	  		// Deletes every language row for the id, so a locale that is no longer in the bean's
	  		// localized name loses its row once the current set is saved.
	  		BusinessDataWriter.delete(getDataEntityLType(), new Object[]{designMeta.getId()});
	  		BusinessDataWriter.save(getDataEntityLType(), designMetaL.toArray());
    	} catch (Throwable e1) {
    		throw e1;
		} 
	}
	
	public void saveOrUpdate(T designMeta) {
		String tplId = designMeta.getId();
		boolean exists = QueryServiceHelper.exists(getMetedataKey(), tplId);
		if (exists) {
			update(designMeta);
		} else {
			save(designMeta);
		}
	}
	
	/**
	 * Builds one language row per entry in the localized name, each with a new pkId and the
	 * template id. DesignMetadata gets DesignMetadataL rows and any other type gets
	 * LibraryDesignMetadataL rows. For example, a name with two locales yields two rows that share
	 * the id but have different pkIds.
	 */
	protected List<AbstractDesignMetadataL> getDesignMetaL(T designMeta) {
		ILocaleString localName = designMeta.getlName();
		List<AbstractDesignMetadataL> langList = new ArrayList<>();
		localName.forEach((key,value)->{
			AbstractDesignMetadataL metadataL ;
			if (designMeta instanceof DesignMetadata) {
				metadataL = new DesignMetadataL();
			} else {
				metadataL = new LibraryDesignMetadataL();;
			}
			metadataL.setPkId(DBServiceHelper.genStringId());
			metadataL.setId(designMeta.getId());
			metadataL.setLocaleId(key);
			metadataL.setName(value);
			langList.add(metadataL);
		});
		return langList;
	}
	
	public String getPreviewUrl(PrintMetadata printMetadata, String curLang) {
		return BosPrintBusinessServiceImpl.preview(printMetadata, curLang);
	}
	
}
