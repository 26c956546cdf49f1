package com.taltavik.riextensions.privacy;

/**
 * Single callback; GDPR implements it to decide whether the consent dialog is shown.
 */
public
interface CountryListener {

	//Country information is obtained
	void onCountrySet();
}
