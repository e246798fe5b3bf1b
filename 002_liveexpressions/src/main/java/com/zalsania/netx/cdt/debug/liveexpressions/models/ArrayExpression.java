/*
 * An Expression subtype whose type alone lets findChild look up array elements by block.
 */
package com.zalsania.netx.cdt.debug.liveexpressions.models;

public class ArrayExpression extends Expression {

    public ArrayExpression(String expression, Expression parent) {
        super(expression, parent);
    }
}
