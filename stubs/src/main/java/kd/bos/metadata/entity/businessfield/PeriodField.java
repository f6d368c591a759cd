// Stand-in for the platform's design metadata of a period field.
package kd.bos.metadata.entity.businessfield;

public class PeriodField extends BasedataField {
}
