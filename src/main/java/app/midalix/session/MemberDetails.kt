package app.midalix.session

/** The member id of the signed-in account as last updated; cleared when the account is blocked. */
object MemberDetails {
    @JvmField
    var updateMemberId: String = ""
}
