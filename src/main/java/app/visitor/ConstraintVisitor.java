package app.visitor;

import app.camera.ComponentHolder;

/**
 * Visits one node of the constraint index; the node's secondary slot holds the constraint.
 */
public interface ConstraintVisitor {
    void visit(ComponentHolder node);
}
