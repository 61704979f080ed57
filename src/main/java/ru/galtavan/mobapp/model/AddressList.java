package ru.galtavan.mobapp.model;

import java.util.ArrayList;

/**
 * Список адресов
 */
@SuppressWarnings("serial")
public class AddressList extends ArrayList<Address> {}
