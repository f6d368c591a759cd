// Stand-in for the platform's design metadata of the master id field.
package kd.bos.metadata.entity.businessfield;

public class MasterIdField extends BasedataField {
}
