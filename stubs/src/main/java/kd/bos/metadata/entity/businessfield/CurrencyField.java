// Stand-in for the platform's design metadata of a currency field.
package kd.bos.metadata.entity.businessfield;

public class CurrencyField extends BasedataField {
}
