package kd.bos.print.core.execute.exporter.html;

/**
 * A widget holding others (a grid cell with controls in it): a block with its printable
 * children's HTML, each placed relative to it, as a header's.
 */
public class ContainerNode2HTML extends R1PHeader2HTML {
}
