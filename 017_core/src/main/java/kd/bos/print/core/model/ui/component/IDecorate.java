package kd.bos.print.core.model.ui.component;

/**
 * A decoration drawn around a painter, named in the painter XML as "name:type".
 */
public interface IDecorate {
}
