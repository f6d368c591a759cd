/*
 * Supplies the workflow data source for print designs. buildItems asks the workflow service for
 * approval-record metadata and wraps one text field per entry in a single "approveline" node
 * flagged as a grid data source. With no entries it returns an empty list, which
 * PrintDataSourceUtil treats as nothing to insert. buildActivityNodes turns per-activity print
 * metadata into container nodes, and the service is looked up through ServiceFactory on each use.
 */
package kd.bos.print.business.designer.datasource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.service.ServiceFactory;
import kd.bos.workflow.api.IWorkflowService;

public class WorkflowDsBuilder extends BaseDsBuilder {
	@Override
	public void init() {
		this.key = "workflow";
		this.name = ResManager.loadKDString("工作流", "WorkflowDsBuilder_0",
				"bos-print-business", new Object[0]);

		this.dsType = DsType.Workflow;
	}

	@Override
	public List buildItems() {
		List<Object> workflowNodes = new ArrayList();
		List<Object> eleNodes = buildApproveLineNodes();
		// The wrapper is skipped when empty so that no approval-line node appears without fields.
		if (!eleNodes.isEmpty()) {
			Map<String, Object> aplNode = new HashMap();
			aplNode.put("Key", "approveline");
			aplNode.put("Name",
					ResManager.loadKDString("审批线路",
							"WorkflowDsBuilder_1", "bos-print-business",
							new Object[0]));
			aplNode.put("DsType", DsType.Approveline.getCode());
			aplNode.put("IsDs", Boolean.TRUE);
			aplNode.put("IsDataGridDs", Boolean.TRUE);

			aplNode.put("Items", eleNodes);
			workflowNodes.add(aplNode);
		}

		return workflowNodes;
	}

	private List<Object> buildApproveLineNodes() {
		List<Object> eleNodes = new ArrayList(10);
		IWorkflowService workflowService = getWFService();
		Map<String, String> approvalRecord = workflowService.getApprovalRecordMeta();
		// Each metadata entry maps a field key to its display name, and node order follows the
		// map's iteration order.
		for (Map.Entry<String, String> entry : approvalRecord.entrySet()) {
			eleNodes.add(createFieldNode(entry.getKey(), entry.getValue(), FieldType.Text));
		}

		return eleNodes;
	}

	private List<Object> buildActivityNodes(String entityNumber) {
		IWorkflowService workflowService = getWFService();
		Collection<Map<String, Object>> activities = workflowService.getPrintMetaEntityNumber(entityNumber);
		List<Object> activityNodes = new ArrayList(10);
		for (Iterator it = activities.iterator(); it.hasNext();) {
			Map<String, Object> active = (Map) it.next();
			Object bizIdentifyKey = active.get("bizIdentifyKey");
			Object activityName = active.get("activityName");

			Map<String, Object> printMeta = (Map) active.get("printMeta");
			List<Object> detailNodes = new ArrayList(10);

			// The third argument joins activity name and field name, e.g. activity "Review" with
			// value "Opinion" gives "Review.Opinion"; values become strings through + "", so a
			// null value shows as "null".
			for (Map.Entry<String, Object> entry : printMeta.entrySet()) {
				detailNodes.add(
						createFieldNode(entry.getKey(), entry.getValue() + "",
								activityName + "." + entry.getValue(), FieldType.Text));
			}

			// bizIdentifyKey and activityName must be non-null here, because calling toString() on
			// either would otherwise throw.
			activityNodes
					.add(createContainNode(bizIdentifyKey.toString(), activityName.toString(), detailNodes));
		}

		return activityNodes;
	}

	private static IWorkflowService getWFService() {
		return ServiceFactory.getService(IWorkflowService.class);
	}
}
