package com.fennonex.fiji.ui.auth

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fennonex.fiji.ui.auth.components.CodeInputBoxes
import com.fennonex.fiji.ui.auth.components.PhoneInputField
import com.fennonex.fiji.ui.theme.japaneseRed
import com.fennonex.fiji.ui.theme.primaryText
import com.fennonex.fiji.ui.theme.secondaryText
import com.fennonex.fiji.ui.theme.successGreen
import org.koin.compose.viewmodel.koinViewModel

/**
 * Two-step sign-in sheet: phone number, then the confirmation code.
 */
@Composable
fun AuthSheet(
    onDismiss: () -> Unit,
    onAuthSuccess: () -> Unit
) {
    val viewModel = koinViewModel<AuthViewModel>()

    val phoneNumber by viewModel.phoneNumber.collectAsState()
    val isLoadingPhone by viewModel.isLoadingPhone.collectAsState()
    val phoneError by viewModel.phoneError.collectAsState()
    val code by viewModel.code.collectAsState()
    val isLoadingCode by viewModel.isLoadingCode.collectAsState()
    val codeError by viewModel.codeError.collectAsState()
    val showCodeVerification by viewModel.showCodeVerification.collectAsState()
    val timeRemaining by viewModel.timeRemaining.collectAsState()
    val codeLength by viewModel.codeLength.collectAsState()

    // Set by confirmCode right after login, before the sheet is closed
    var success by remember { mutableStateOf(false) }

    ModalBottomSheet(
        onDismissRequest = {
            viewModel.reset()
            onDismiss()
        },
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = MaterialTheme.colorScheme.background
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(top = 8.dp, bottom = 32.dp)
        ) {
            if (!showCodeVerification) {
                StepHeader("Вход", "Введите номер телефона, мы отправим код подтверждения")

                Spacer(modifier = Modifier.height(20.dp))

                PhoneInputField(
                    phoneNumber = phoneNumber,
                    onPhoneNumberChange = viewModel::updatePhoneNumber,
                    enabled = !isLoadingPhone
                )

                phoneError?.let { error ->
                    ErrorText(error)
                }

                Spacer(modifier = Modifier.height(24.dp))

                AuthButton(
                    text = "Получить код",
                    isLoading = isLoadingPhone,
                    onClick = { viewModel.sendCode {} }
                )
            } else {
                StepHeader("Введите код", "Код отправлен на +7 $phoneNumber")

                Spacer(modifier = Modifier.height(20.dp))

                CodeInputBoxes(
                    code = code,
                    onCodeChange = viewModel::updateCode,
                    length = codeLength,
                    isError = codeError != null,
                    isSuccess = success
                )

                codeError?.let { error ->
                    ErrorText(error)
                }

                if (success) {
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = "Вход выполнен",
                        style = MaterialTheme.typography.bodyLarge.copy(
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold
                        ),
                        color = MaterialTheme.colorScheme.successGreen,
                        modifier = Modifier.align(Alignment.CenterHorizontally)
                    )
                }

                Spacer(modifier = Modifier.height(24.dp))

                AuthButton(
                    text = "Подтвердить",
                    isLoading = isLoadingCode,
                    onClick = {
                        viewModel.confirmCode(
                            onShowSuccess = { success = true },
                            onNavigate = { onAuthSuccess() }
                        )
                    }
                )

                Spacer(modifier = Modifier.height(12.dp))

                // Resend becomes available once the server's retry timeout has run out
                if (timeRemaining > 0) {
                    Text(
                        text = "Отправить код повторно через $timeRemaining с",
                        style = MaterialTheme.typography.bodyMedium.copy(fontSize = 14.sp),
                        color = MaterialTheme.colorScheme.secondaryText,
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(vertical = 12.dp)
                    )
                } else {
                    TextButton(
                        onClick = { viewModel.resendCode() },
                        enabled = !isLoadingCode,
                        modifier = Modifier.align(Alignment.CenterHorizontally)
                    ) {
                        Text(
                            text = "Отправить код повторно",
                            color = MaterialTheme.colorScheme.japaneseRed
                        )
                    }
                }

                TextButton(
                    onClick = { viewModel.backToPhoneInput() },
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                ) {
                    Text(
                        text = "Изменить номер",
                        color = MaterialTheme.colorScheme.secondaryText
                    )
                }
            }
        }
    }
}


@Composable
private fun StepHeader(title: String, hint: String) {
    Text(
        text = title,
        style = MaterialTheme.typography.headlineMedium.copy(
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold
        ),
        color = MaterialTheme.colorScheme.primaryText
    )

    Spacer(modifier = Modifier.height(8.dp))

    Text(
        text = hint,
        style = MaterialTheme.typography.bodyMedium.copy(fontSize = 15.sp),
        color = MaterialTheme.colorScheme.secondaryText
    )
}
@Composable
private fun ErrorText(text: String) {
    Spacer(modifier = Modifier.height(8.dp))
    Text(
        text = text,
        style = MaterialTheme.typography.bodySmall.copy(fontSize = 14.sp),
        color = MaterialTheme.colorScheme.japaneseRed
    )
}

@Composable
private fun AuthButton(
    text: String,
    isLoading: Boolean,
    onClick: () -> Unit
) {
    Button(
        onClick = onClick,
        enabled = !isLoading,
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.japaneseRed,
            disabledContainerColor = MaterialTheme.colorScheme.secondaryText.copy(alpha = 0.3f)
        )
    ) {
        // The spinner replaces the label while the request runs
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            Text(
                text = text,
                style = MaterialTheme.typography.bodyLarge.copy(
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold
                )
            )
        }
    }
}
