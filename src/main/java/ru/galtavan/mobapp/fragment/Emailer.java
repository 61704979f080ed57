/*
 * Lets a fragment ask its host to open an email dialog for an address.
 */
package ru.galtavan.mobapp.fragment;

public interface Emailer {
	void openEmailDialog(String email);
}
