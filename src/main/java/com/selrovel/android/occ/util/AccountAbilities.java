package com.selrovel.android.occ.util;

import com.selrovel.android.occ.fragment.DataCompletionFragment;

import de.torralix.occ.models.Account;

import java.util.EnumSet;

/**
 * Decides which data groups an account still lacks before an action. An empty result means nothing
 * is missing. A null account throws NullPointerException.
 */
public class AccountAbilities {

    /**
     * Returns the set of data categories that are still missing
     * to create a car.
     *
     * @param account the account to check
     * @return the missing categories.
     */
    public static EnumSet<DataCompletionFragment.CompletionType> requiredForCreateCar(Account account) {
        // Creating a car is gated on contact data only.
        EnumSet<DataCompletionFragment.CompletionType> result = EnumSet.noneOf(DataCompletionFragment.CompletionType.class);
        if(needsContactInfo(account)) result.add(DataCompletionFragment.CompletionType.CONTACT);

        return result;
    }

    /**
     * Returns the set of data categories that are still missing
     * to create a booking.
     *
     * @param account the account to check
     * @return the missing categories.
     */
    public static EnumSet<DataCompletionFragment.CompletionType> requiredForCreateBooking(Account account) {
        // EnumSet iterates in declaration order of CompletionType, not in the order the checks add
        // entries.
        EnumSet<DataCompletionFragment.CompletionType> result = EnumSet.noneOf(DataCompletionFragment.CompletionType.class);
        if(needsContactInfo(account)) result.add(DataCompletionFragment.CompletionType.CONTACT);
        if(needsLicenseInfo(account)) result.add(DataCompletionFragment.CompletionType.LICENSE);
        if(needsIdentityInfo(account)) result.add(DataCompletionFragment.CompletionType.IDENTITY);

        return result;
    }

    /**
     * A field counts as missing only when it is null; an empty string counts as present.
     */
    protected static boolean needsContactInfo(Account account) {
        return account.firstName == null
                || account.lastName == null
                || account.street == null
                || account.town == null
                || account.mobileNo == null
                || account.birthday == null;
    }

    /**
     * All three licence fields must be non-null for the licence to count as complete.
     */
    protected static boolean needsLicenseInfo(Account account) {
        return account.licenseType == null
                || account.licenseNo == null
                || account.licenseReceived == null;
    }

    /**
     * All three identity fields must be non-null for identity to count as complete.
     */
    protected static boolean needsIdentityInfo(Account account){
        return account.identityNumber == null
                || account.identityIssueOffice == null
                || account.identityIssueDate == null;
    }
}
