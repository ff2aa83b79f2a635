/*
 * Joins the request's servlet path and path info, treating absent path info as empty.
 */
package jp.co.ixdenix.swak.web;

import javax.servlet.http.HttpServletRequest;

public class WebUtil {
	/**
	 * URI からサーブレットパス、サーブレットパス情報を取得する。
	 */
	public static String getServletPath(HttpServletRequest req){
		if(req != null){
		  return req.getServletPath() + (req.getPathInfo() == null ? "" : req.getPathInfo());
		}
		return null;
	}
}
