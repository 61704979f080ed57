/*
 * Event payloads for an order flow, with public non-final fields that receivers read or overwrite
 * directly, with no getters. DeliveryFinishEvent holds a confirmed order and a cost,
 * DeliveryConfirmEvent holds name, phone and note strings, and DeliveryDetailsEvent holds a city
 * string, an Address and a Tariff. OrderChangedEvent, OrderStartEvent, XXLBonusEvent and
 * DeliveryRecipientEvent carry no data.
 */
package ru.galtavan.mobapp.event;

import ru.galtavan.mobapp.model.Address;
import ru.galtavan.mobapp.model.ConfirmedOrder;
import ru.galtavan.mobapp.model.Tariff;

public class FragmentEvents {
    public static class DeliveryFinishEvent {
        public ConfirmedOrder mConfirmedOrder;
        /**
         * Cost is kept as a String exactly as given; nothing here parses or checks it.
         */
        public String mDeliveryCost;
        public DeliveryFinishEvent(ConfirmedOrder confirmedOrder, String deliveryCost) {
            mConfirmedOrder = confirmedOrder;
            mDeliveryCost = deliveryCost;
        }
    }

    public static class OrderChangedEvent {}
    public static class OrderStartEvent {}
    public static class XXLBonusEvent {}

    public static class DeliveryConfirmEvent {
        public String mName;
        public String mPhone;
        public String mNote;

        public DeliveryConfirmEvent(String name, String phone, String note) {
            mName = name;
            mPhone = phone;
            mNote = note;
        }
    }

    public static class DeliveryDetailsEvent {
        /**
         * The city is a plain string here rather than a City object.
         */
        public String mCity;
        public Address mAddress;
        public Tariff mTariff;

        public DeliveryDetailsEvent(String city, Address address, Tariff tariff) {
            mCity = city;
            mAddress = address;
            mTariff = tariff;
        }
    }

    public static class DeliveryRecipientEvent {}
}
