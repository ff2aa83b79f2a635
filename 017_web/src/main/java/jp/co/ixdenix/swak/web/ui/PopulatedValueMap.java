package jp.co.ixdenix.swak.web.ui;

import com.google.inject.servlet.RequestScoped;

import java.util.LinkedHashMap;

/**
 * Populated値を保持するマップです。
 */
@RequestScoped
public class PopulatedValueMap extends LinkedHashMap<String, Object> {
	
	/** serial version uid. */
	private static final long serialVersionUID = -4870358415701450342L;
	
}
