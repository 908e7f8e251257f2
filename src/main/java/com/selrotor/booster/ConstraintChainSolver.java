/*
 * Lays out constraint widgets in two passes over a shared widget list. getOrderedWidgets walks
 * depth-first from each unresolved widget through helper members and anchor targets (skipping the
 * parent), records each widget once through its visited flag, and keeps the rest as
 * unvisitedWidgets. solveChains then places each resolved widget in that remainder, solving an
 * anchor's owner first so its posX and posY are set before being read. The solving set ends
 * recursion around a cycle. getOrderedWidgets must run before solveChains, because solveChains
 * only reads unvisitedWidgets.
 */
package com.selrotor.booster;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConstraintChainSolver {

    int startIndex = -1;
    int endIndex = -1;

    public boolean cyclic = false;

    /**
     * Built from startIndex and endIndex at construction, so it holds -1 and -1; later changes to
     * those int fields do not reach the array.
     */
    public final int[] indexPair = new int[] { startIndex, endIndex };

    public List<ConstraintWidget> widgets;

    List<ConstraintWidget> horizontalChains = new ArrayList<>();
    List<ConstraintWidget> verticalChains = new ArrayList<>();

    HashSet<ConstraintWidget> horizontalVisited = new HashSet<>();
    HashSet<ConstraintWidget> verticalVisited = new HashSet<>();

    /**
     * Widgets whose placement is in progress; each is removed once solved, so a widget reached
     * again through its own anchor chain returns at once instead of recursing.
     */
    private final Set<ConstraintWidget> solving = new HashSet<>();

    List<ConstraintWidget> orderedWidgets = new ArrayList<>();
    List<ConstraintWidget> unvisitedWidgets = new ArrayList<>();

    ConstraintChainSolver(List<ConstraintWidget> widgetList) {
        this.widgets = widgetList;
    }

    ConstraintChainSolver(List<ConstraintWidget> widgetList, boolean cyclic) {
        this.widgets = widgetList;
        this.cyclic = cyclic;
    }

    /**
     * Direction 0 is horizontal and 1 is vertical; any other value gives null, as in getVisited.
     */
    public List<ConstraintWidget> getChains(int direction) {
        if (direction == 0) {
            return horizontalChains;
        } else if (direction == 1) {
            return verticalChains;
        }

        return null;
    }

    Set<ConstraintWidget> getVisited(int direction) {
        if (direction == 0) {
            return horizontalVisited;
        } else if (direction == 1) {
            return verticalVisited;
        }
        return null;
    }

    void addVisited(ConstraintWidget widget, int direction) {
        if (direction == 0) {
            horizontalVisited.add(widget);
        } else if (direction == 1) {
            verticalVisited.add(widget);
        }
    }

    /**
     * Once the list is non-empty, later calls return it as is, without rescanning or refreshing
     * unvisitedWidgets. If every widget is resolved, the list stays empty and each call scans
     * again.
     */
    List<ConstraintWidget> getOrderedWidgets() {
        if (!orderedWidgets.isEmpty()) {
            return orderedWidgets;
        }
        int widgetSize = widgets.size();
        for (int i = 0 ; i < widgetSize; i++) {
            ConstraintWidget widget = widgets.get(i);

            if (widget.resolved) {
                continue;
            }

            // The cast holds only because orderedWidgets is created as an ArrayList; assigning
            // another List type to it would make this throw ClassCastException.
            collectWidget((ArrayList<ConstraintWidget>) orderedWidgets, widget);
        }

        // unvisitedWidgets becomes every widget the walk did not reach, which includes the
        // resolved ones skipped above.
        unvisitedWidgets.clear();
        unvisitedWidgets.addAll(widgets);
        unvisitedWidgets.removeAll(orderedWidgets);

        return orderedWidgets;
    }

    /**
     * Preorder walk: a widget is added before anything it reaches. The visited flag lives on the
     * widget itself and is not cleared here, so widgets marked in an earlier run are skipped. A
     * final widget is recorded, but its helpers and targets are not followed.
     */
    private void collectWidget(ArrayList<ConstraintWidget> order, ConstraintWidget widget) {
        if (widget.visited) {
            return;
        }

        order.add(widget);
        widget.visited = true;

        if (widget.isFinal()) {
            return;
        }

        if (widget instanceof HelperWidget) {
            HelperWidget helper = (HelperWidget) widget;
            int helperCount = helper.count;
            for (int h = 0; h < helperCount; h ++) {
                collectWidget(order, helper.widgets[h]);
            }
        }

        int numAnchors = widget.connections.length;

        for (int i = 0; i < numAnchors; i++) {
            Anchor targetAnchor = widget.connections[i].target;

            if (targetAnchor == null) {
                continue;
            }

            ConstraintWidget target = targetAnchor.owner;

            if (targetAnchor == null) {
                continue;
            }

            // Anchors into the parent are not followed, so the walk stays among the parent's
            // children.
            if (target == widget.getParent()) {
                continue;
            }

            collectWidget(order, target);
        }
    }

    void solveChains() {
        int widgetCount = unvisitedWidgets.size();
        for (int i = 0; i < widgetCount; i++) {
            ConstraintWidget widget = unvisitedWidgets.get(i);
            solveWidget(widget);
        }
    }
    
    private void solveWidget(ConstraintWidget widget) {
        if (!widget.resolved) {
            return;
        }

        if (widget.isFinal()) {
            return;
        }

        // Set.add returns false while this widget is already being solved higher up the call
        // stack, which breaks a cycle. The caller then reads the widget's current position as it
        // stands.
        if (!solving.add(widget)) {
            return;
        }

        // The left anchor takes priority when both are set. With neither set, the widget starts at
        // x = 0.
        boolean alignedOnLeft = (widget.left.target != null || widget.right.target == null);
        Anchor target = alignedOnLeft ? widget.left.target : widget.right.target;

        int targetX = 0;
        if (target != null) {
            if (!target.owner.solved) {
                solveWidget(target.owner);
            }
            // Anchor types other than RIGHT and LEFT leave targetX at 0.
            if (target.type == Anchor.Type.RIGHT) {
                targetX = target.owner.posX + target.owner.getWidth();
            } else if (target.type == Anchor.Type.LEFT) {
                targetX = target.owner.posX;
            }
        } else {
            targetX = 0;
        }

        int x2;
        int x1;

        if (alignedOnLeft) {
            // e.g. targetX 100, left margin 8 and width 40 give x2 = 148 and x1 = 108.
            x2 = targetX + (widget.left.getMargin() + widget.getWidth());
            x1 = x2 - widget.getWidth();
        } else {
            // e.g. targetX 100, right margin 8 and width 40 give x2 = 92 and x1 = 52.
            x2 = targetX - widget.right.getMargin();
            x1 = x2 - widget.getWidth();
        }
        widget.setHorizontalBounds(x1, x2);

        boolean hasTop = widget.top.target != null;

        if (hasTop) {
            Anchor top = widget.top.target;
            if (!top.owner.solved) {
                solveWidget(top.owner);
            }
            // The baselines are aligned. For example, a top owner with posY 50 and baseline 12,
            // and a widget baseline of 10, give targetY 52, so both baselines sit at y 62.
            int targetY = top.owner.posY + top.owner.baseline - widget.baseline;
            widget.setVerticalBounds(targetY, targetY + widget.height);
            widget.solved = true;
            solving.remove(widget);
        } else {
            boolean useFirstTarget = (widget.bottom.target != null);
            // The bottom anchor wins; bottomAlt is used only when bottom has no target.
            target = useFirstTarget ? widget.bottom.target : widget.bottomAlt.target;

            // With no vertical target, the widget is placed against y = 0.
            int bottom = 0;
            if (target != null) {
                if (!target.owner.solved) {
                    solveWidget(target.owner);
                }

                if (target.type == Anchor.Type.BOTTOM) {
                    bottom = target.owner.posY + target.owner.getHeight();
                } else if (target.type == Anchor.Type.TOP) {
                    bottom = target.owner.posY;
                }
            }

            if (useFirstTarget) {
                // The widget's bottom sits one margin above the target edge. For example, a BOTTOM
                // target whose owner has posY 100 and height 50 gives 150; margin 8 gives 142, and
                // height 30 puts the top at 112.
                bottom -= widget.bottom.getMargin();
            } else {
                // The widget hangs below the target edge instead. For example, a TOP target at
                // posY 200 with margin 4 and height 30 gives bottom 234 and top 204.
                bottom += widget.bottomAlt.getMargin() + widget.getHeight();
            }

            int top = bottom - widget.getHeight();
            widget.setVerticalBounds(top, bottom);
            widget.solved = true;
            solving.remove(widget);
        }
    }
}
