/*
 * Converts a block-account response into a model, turning a null id into an empty string.
 */
package widget.midalix.com.widget.model

data class LPBlockAccount(
    val id: String,
    val isSuccess: Boolean
)

fun LPResponseBlockAccount.toModel() =
    LPBlockAccount(
        id = id ?: "",
        isSuccess = succeed
    )
