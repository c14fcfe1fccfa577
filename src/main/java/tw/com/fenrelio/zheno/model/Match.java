/*
 * Three named grades, PERFECT, SUBSTITUTE and CLOSE, with no behaviour.
 */
package tw.com.fenrelio.zheno.model;

public enum Match {
	PERFECT,
	SUBSTITUTE,
	CLOSE
}
