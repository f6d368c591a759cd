package com.dornemex.bos.ctrl.data.modal;

/**
 * A parameter of a data set definition.
 */
public class Parameter extends DefObj {
}
