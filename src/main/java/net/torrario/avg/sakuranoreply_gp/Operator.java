package net.torrario.avg.sakuranoreply_gp;

class Operator {

	/**
	 * Unary operator codes. Each one pairs with a text form below.
	 */
	static final int NEG = 1; // 符号を反転
	static final int NOT = 2; // 真偽を反転
	static final int INV = 3; // 全ビット反転
	
	static final String STRNEG = "neg"; // 符号を反転
	static final String STRNOT = "!";   // 真偽を反転
	static final String STRINV = "~";   // 全ビット反転

	int operator;    // 演算子
	int pos, size;   // 位置, サイズ
}
