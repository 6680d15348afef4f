/*
 * Distinguishes the free and pro versions; there are only two values.
 */
package jp.co.zallanor.yubee.data.common;

public enum EYubeeVersion {
	FREE_VERSION, PRO_VERSION
}
