package com.jetbrains.toolbox

import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class EndUserAgreementManagerImplTest {
    @Test
    fun `the acceptance is there for a new manager on the same directory`(@TempDir directory: Path) {
        EndUserAgreementManagerImpl(directory).accepted = true
        assertTrue(EndUserAgreementManagerImpl(directory).accepted)
    }
}
