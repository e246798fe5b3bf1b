/*
 * Models one node in a tree of debugger expressions, holding its display data (type, value,
 * address), its child count, its child nodes and a link to an SWT TreeItem. Nodes are found by
 * dot-separated gdb variable names: findExpression starts at this node and resolves one more
 * segment per step through findChild. Arrays with more than 100 children are indexed as blocks of
 * 100. reset clears the read state so the node can be filled again.
 */
package com.zalsania.netx.cdt.debug.liveexpressions.models;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.TreeItem;

public class Expression {
    
    private static final String PATH_SEPARATOR = ".";
    private static final String EMPTY_STRING = "";
    
    private final String expression;
    private Expression parent;
    private String gdbVarName;
    private String type;
    private String gdbPathExpression;
    private String value;
    private String address;
    /**
     * Child count as set through setNumChildren, kept apart from the size of the children list.
     */
    private int nrChildren;
    private boolean editable;
    private boolean pristine; // No successful read operation yet
    private final List<Expression> children;
    private TreeItem treeItem;
    
    /**
     * Leaves expression and parent null; gdbPathExpression stays null in both constructors until
     * it is set.
     */
    public Expression() {
        this.children = new ArrayList<>();
        this.gdbVarName = EMPTY_STRING;
        this.type = EMPTY_STRING;
        this.value = EMPTY_STRING;
        this.address = EMPTY_STRING;
        this.nrChildren = 0;
        this.expression = null;
        this.pristine = true;
    }
    
    public Expression(String expression, Expression parent) {
        this.children = new ArrayList<>();
        this.gdbVarName = EMPTY_STRING;
        this.type = EMPTY_STRING;
        this.value = EMPTY_STRING;
        this.address = EMPTY_STRING;
        this.nrChildren = 0;
        this.expression = expression;
        this.parent = parent;
        this.pristine = true;
    }
    
    /**
     * Uses the reported child count, not the size of the children list, so this can be true before
     * any child is added.
     */
    public boolean isComplex() {
        if(nrChildren > 0) {
            return true;
        } else {
            return false;
        }
    }
    
    public String getExpression() {
        return expression;
    }
    
    public String getType() {
        return type;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    public String getAddress() {
        return address;
    }
    
    public void setAddress(String address) {
        this.address = address;
    }
    
    public String getValue() {
        return value;
    }
    
    public void setValue(String value) {
        this.value = value;
    }
    
    public boolean isEditable() {
        return editable;
    }
    
    public void setEditable(boolean editable) {
        this.editable = editable;
    }
    
    public void setNumChildren(int nrChildren) {
        this.nrChildren = nrChildren;
    }
    
    public int getNumChildren() {
        return nrChildren;
    }
    
    /**
     * Returns the live list, so callers that change it change this node's children.
     */
    public List<Expression> getExpressions() {
        return children;
    }
    
    public Expression getParent() {
        return parent;
    }
    
    public String getGdbVarName() {
        return gdbVarName;
    }
    
    public void setGdbVarName(String gdbVarName) {
        this.gdbVarName = gdbVarName;
    }
    
    public void addChildExpression(Expression childExpr) {
        children.add(childExpr);
    }
    
    public String getGdbPathExpression() {
        return gdbPathExpression;
    }
    
    public void setGdbPathExpression(String gdbPathExpression) {
        this.gdbPathExpression = gdbPathExpression;
    }
    
    public boolean isPristine() {
        return pristine;
    }
    
    public void setPristine(boolean pristine) {
        this.pristine = pristine;
    }

    /**
     * Keeps expression, editable, gdbPathExpression and treeItem, but detaches from the parent and
     * drops all children.
     */
    public void reset() {
        parent = null;
        gdbVarName = EMPTY_STRING;
        type = EMPTY_STRING;
        value = EMPTY_STRING;
        address = EMPTY_STRING;
        nrChildren = 0;
        children.clear();
        pristine = true;
    }
    
    /**
     * A node counts as in context once it has a non-empty gdb variable name.
     */
    public boolean inContext() {
        return !gdbVarName.isEmpty();
    }
    
    /**
     * Example: gdbVarName "v", path "v.2.5" gives segments [v,2,5]; findChild looks up "v.2", then
     * within that child "v.2.5"; a null at any step returns null at once.
     */
    public Expression findExpression(String path) {
        Expression found = null;
        if(path.equals(gdbVarName)) {
            found = this;
        } else if(path.startsWith(gdbVarName)) {
            found = this;
            // split takes a regex, so the dot is escaped to match literally.
            final String[] pathSeg = path.split("\\" + PATH_SEPARATOR);
            int pathSegCtr = 1;                        
            String name = pathSeg[0]; // Initialize with global name
            // path loses its first segment each pass, so the loop runs once per separator and
            // pathSegCtr stays in step with it.
            while(path.contains(PATH_SEPARATOR)){
                name = String.valueOf(name + PATH_SEPARATOR + pathSeg[pathSegCtr]);
                found = findChild(found, name);
                if(found == null) {
                    return found;
                }
                path=path.substring(path.indexOf(PATH_SEPARATOR) + 1);
                pathSegCtr++;
            }
        }
        return found;
    }
    
    /**
     * Returns the child of expr whose gdb variable name is childName, or null.
     */
    private Expression findChild(Expression expr, String childName) {
        if(expr instanceof ArrayExpression) {
            // Check if array contains only "blocks"
            if(expr.getNumChildren() > 100) {
                final String []segs = childName.split("\\" + PATH_SEPARATOR);
                final String indexStr = segs[segs.length - 1];
                try {
                    final int index = Integer.parseInt(indexStr);
                    // Example: index 250 gives block 2 and element 50 of that block. A negative
                    // index such as -5 gives block 0 and element -5, which fails the range check
                    // and returns null.
                    final int blockNr = index / 100;
                    if(blockNr >= 0 &&  blockNr < expr.getExpressions().size()) {
                        // Find the block
                        final Expression arrBlock = expr.getExpressions().get(blockNr);
                        final int blockIndex = index % 100; 
                        if(blockIndex >= 0 && blockIndex < arrBlock.getExpressions().size()) {
                            final Expression arrElement = arrBlock.getExpressions().get(index % 100);
                            return arrElement;
                        }
                        
                    }
                    return null;
                } catch (NumberFormatException ex) {
                    // A trailing segment that is not a number yields null, with no fallback to the
                    // name scan.
                    return null;
                }
            }
        }

        // Linear scan by exact gdb name; the first match wins.
        for(Expression childExpr : expr.getExpressions()) {
            if(childExpr.getGdbVarName().equals(childName)) {
                return childExpr;
            }
        }
        
        return null;
    }

    public TreeItem getTreeItem() {
        return treeItem;
    }

    public void setTreeItem(TreeItem treeItem) {
        this.treeItem = treeItem;
    }
}
