/*
 * Lists the switchable car equipment options and returns them sorted by their display
 * descriptions, which CarSpecUtil.getDescription resolves through a Context. The sorting method
 * keeps the Context in a static field while the sort runs, because the shared comparator instance
 * has no other way to reach it.
 */
package com.selrovel.android.occ.util;

import android.content.Context;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wrapper enum of all car specs
 */
public enum EnumSwitchableCarSpecs {
    Mp3PlayerConnection,
    TowHitch,
    NavigationSystem,
    AirConditioner,
    Airbag,
    AlarmSystem,
    BikeRack,
    Bluetooth,
    CompactDiscPlayer,
    ElectronicStabilizationProgram,
    ParkingAssistSystem,
    PassengerAirbag,
    Radio,
    PreHeating,
    RoofBox,
    WinterTire,
    TractionControlSystem,
    ReversingCamera,
    Isofix,
    IsofixBase,
    BabySeatGroup0,
    BabySeatGroup1,
    BabySeatGroup2,
    AntilockBrakingSystem,
    Usb,
    AppleCarplay,
    AndroidAuto,
    OpelOnstar,
    AllWheel,
    SnowChains,
    CruiseControl,
    CollisionWarningSystem,
    MassageSeats,
    AutomaticHeadlamps,
    LaneChangeAssistent;

    /**
     * Non-null only while getSortedVaules runs. The comparator reads it, and it is cleared
     * afterwards so no Context stays referenced.
     */
    private static Context ctx;

    public static EnumSwitchableCarSpecs[] getSortedVaules(Context context) {
        ctx = context;
        EnumSwitchableCarSpecs[] statures = EnumSwitchableCarSpecs.values();
        // values() hands back a fresh array on each call, so sorting it in place leaves the
        // constants' own order untouched.
        Arrays.sort(statures, EnumByNameComparator.INSTANCE);
        ctx = null;
        return statures;
    }


    private static class EnumByNameComparator implements Comparator<Enum<?>>
    {
        public static final Comparator<Enum<?>> INSTANCE = new EnumByNameComparator();

        @Override
        public int compare(Enum<?> enum1, Enum<?> enum2)
        {
            return CarSpecUtil.getDescription(ctx, (EnumSwitchableCarSpecs) enum1).compareTo(CarSpecUtil.getDescription(ctx, (EnumSwitchableCarSpecs) enum2)) ;
        }
    }
}
