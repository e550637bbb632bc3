/*
 * Marker interface that extends InputFlowView and declares no members of its own.
 */
package unnamed

interface RenderableState : InputFlowView
