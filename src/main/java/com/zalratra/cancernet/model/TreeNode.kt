/*
 * Generic tree in which each node holds a value, its children in insertion order and a link back
 * to its parent, built top-down through addChild.
 */
package com.zalratra.cancernet.model

class TreeNode<T>(var data: T) {

    var parent: TreeNode<T>? = null
    val children: ArrayList<TreeNode<T>> = ArrayList()

    /**
     * Sets the parent link itself and returns the new node so deeper levels can hang off it.
     */
    fun addChild(childData: T): TreeNode<T> {
        val newChild = TreeNode(childData)
        newChild.parent = this
        children.add(newChild)
        return newChild
    }

    fun hasChildren(): Boolean {
        return children.isNotEmpty()
    }

    override fun toString(): String {
        return data.toString()
    }

}
