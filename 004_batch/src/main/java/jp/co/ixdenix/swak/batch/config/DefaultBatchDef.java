/*
 * Mutable holder for one batch definition. It is filled by setters from the XML loader or the
 * @Command scan and read through the BatchDef getters. All string fields start null; multiplex
 * defaults to true, and getDefaultParamBeanClass always returns null.
 */
package jp.co.ixdenix.swak.batch.config;

import jp.co.ixdenix.swak.batch.engine.BatchDef;

/**
 * バッチ定義情報を保持するクラス。<br>
 *
 */
public class DefaultBatchDef implements BatchDef {
	private static final long serialVersionUID = 7607951559412339755L;
	
/** バッチ定義ID */
private String batchId = null;

/** 対象のロジッククラス名 */
private String clazz = null;

/** 対象のメソッド名 */
private String methodName = null;

/** パラメータの型名 */
private String paramBeanClass = null;

/** 多重Runを許可する */
private boolean multiplex = true;

@Override
public String getBatchId() {
	return batchId;
}

/**
 * batch.xmlのコンフィグセクションで定義された、バッチID名を保持する。<br>
 *
 * @param batchId
 *            batch.xmlのコンフィグセクションで定義された、バッチID名
 */
public void setBatchId(String batchId) {
	this.batchId = batchId;
}

@Override
public String getClassName() {
	return clazz;
}

/**
 * batch.xmlのコンフィグセクションで定義された、対象のロジッククラス名を保持する。<br>
 *
 * @param clazz
 *            batch.xmlのコンフィグセクションで定義された、対象のロジッククラス名
 */
public void setClazz(String clazz) {
	this.clazz = clazz;
}

@Override
public String getMethodName() {
	return methodName;
}

/**
 * batch.xmlのコンフィグセクションで定義された、メソッド名を保持する。<br>
 *
 * @param method
 *            batch.xmlのコンフィグセクションで定義された、対象のメソッド名
 */
public void setMethodName(String method) {
	// Stays null when no method is configured, since both loaders skip this setter for empty
	// values.
	this.methodName = method;
}

@Override
public String getParamBeanClass() {
	return this.paramBeanClass;
}

/**
 * batch.xmlのコンフィグセクションで定義された、パラメータのクラス名を保持する。<br>
 *
 * @param paramBeanClass
 *            batch.xmlのコンフィグセクションで定義された、パラメータのクラス名
 */
public void setParamBeanClass(String paramBeanClass) {
	this.paramBeanClass = paramBeanClass;
}

@Override
public String getDefaultParamBeanClass() {
	return null;
}

@Override
public boolean isMultiplex() {
	return multiplex;
}

/**
 * @param multiplex set multiplex
 */
public void setMultiplex(boolean multiplex) {
	// Called unconditionally by the annotation scan, and by the XML loader only when the attribute
	// is present.
	this.multiplex = multiplex;
}

@Override
public String toString() {
	// Prints the simple class name and the identity hash in hex, then each field, for example
	// DefaultBatchDef@1b6d3586 { batchId:abort, ..., multiplex:true }.
	return String.format(
			"%s@%s { batchId:%s, class:%s, method:%s, paramBeanClass:%s, defaultParamBeanClass:%s, multiplex:%b }",
			getClass().getSimpleName(),
			Integer.toHexString(hashCode()),
			getBatchId(),
			getClassName(),
			getMethodName(),
			getParamBeanClass(),
			getDefaultParamBeanClass(),
			isMultiplex());
}

}
