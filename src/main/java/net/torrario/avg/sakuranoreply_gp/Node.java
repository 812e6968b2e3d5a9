/*
 * Binary tree node holding an expression string and left and right child links.
 */
package net.torrario.avg.sakuranoreply_gp;

class Node {
	String expression;
	Node   left, right;
}
