package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier

import kotlin.Unit

@JvmField
public val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(-985531760,
        false, ComposableSingletonsKitchenSinkKt1) as Function2<Composer, Int, Unit>
  
@JvmField
public val lambda_2: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985530996, false, ComposableSingletonsKitchenSinkKt12) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_3: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985537768, false, ComposableSingletonsKitchenSinkKt23) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_4: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985537567, false, ComposableSingletonsKitchenSinkKt34) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_5: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985537977, false, ComposableSingletonsKitchenSinkKt44) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_6: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985538014, false, ComposableSingletonsKitchenSinkKt45) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_7: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985537894, false, ComposableSingletonsKitchenSinkKt46) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_8: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985537165, false, ComposableSingletonsKitchenSinkKt47) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_9: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985537055, false, ComposableSingletonsKitchenSinkKt48) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_10: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985537104, false, ComposableSingletonsKitchenSinkKt2) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_11: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985537508, false, ComposableSingletonsKitchenSinkKt3) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_12: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985537403, false, ComposableSingletonsKitchenSinkKt4) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_13: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985536757, false, ComposableSingletonsKitchenSinkKt5) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_14: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985536575, false, ComposableSingletonsKitchenSinkKt6) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_15: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985536619, false, ComposableSingletonsKitchenSinkKt7) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_16: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985536920, false, ComposableSingletonsKitchenSinkKt8) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_17: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985536243, false, ComposableSingletonsKitchenSinkKt9) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_18: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985535757, false, ComposableSingletonsKitchenSinkKt10) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_19: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985535855, false, ComposableSingletonsKitchenSinkKt11) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_20: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985535812, false, ComposableSingletonsKitchenSinkKt13) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_21: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985535227, false, ComposableSingletonsKitchenSinkKt14) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_22: Function3<Modifier, Composer, Int, Unit> =
        composableLambdaInstance(-985534528, false, ComposableSingletonsKitchenSinkKt15) as Function3<Modifier, Composer, Int, Unit>
  
@JvmField
public val lambda_23: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985535005, false, ComposableSingletonsKitchenSinkKt16) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_24: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985534811, false, ComposableSingletonsKitchenSinkKt17) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_25: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985541686, false, ComposableSingletonsKitchenSinkKt18) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_26: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985541607, false, ComposableSingletonsKitchenSinkKt19) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_27: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985540761, false, ComposableSingletonsKitchenSinkKt20) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_28: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985540900, false, ComposableSingletonsKitchenSinkKt21) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_29: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985540518, false, ComposableSingletonsKitchenSinkKt22) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_30: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985539749, false, ComposableSingletonsKitchenSinkKt24) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_31: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985539708, false, ComposableSingletonsKitchenSinkKt25) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_32: Function2<Composer, Int, Unit> = composableLambdaInstance(-985538745,
        false, ComposableSingletonsKitchenSinkKt26) as Function2<Composer, Int, Unit>
  
@JvmField
public val lambda_33: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985540044, false, ComposableSingletonsKitchenSinkKt27) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_34: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985538684, false, ComposableSingletonsKitchenSinkKt28) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_35: Function2<Composer, Int, Unit> = composableLambdaInstance(-985546429,
        false, ComposableSingletonsKitchenSinkKt29) as Function2<Composer, Int, Unit>
  
@JvmField
public val lambda_36: Function2<Composer, Int, Unit> = composableLambdaInstance(-985546457,
        false, ComposableSingletonsKitchenSinkKt30) as Function2<Composer, Int, Unit>
  
@JvmField
public val lambda_37: Function2<Composer, Int, Unit> = composableLambdaInstance(-985546353,
        false, ComposableSingletonsKitchenSinkKt31) as Function2<Composer, Int, Unit>
  
@JvmField
public val lambda_38: Function2<Composer, Int, Unit> = composableLambdaInstance(-985546643, false,
        ComposableSingletonsKitchenSinkKt32) as Function2<Composer, Int, Unit>

@JvmField
public val lambda_39: Function2<Composer, Int, Unit> = composableLambdaInstance(-985546528, false,
        ComposableSingletonsKitchenSinkKt33) as Function2<Composer, Int, Unit>
  
@JvmField
public val lambda_40: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985539037, false, ComposableSingletonsKitchenSinkKt35) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_41: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985545945, false, ComposableSingletonsKitchenSinkKt36) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_42: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985545274, false, ComposableSingletonsKitchenSinkKt37) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_43: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985544800, false, ComposableSingletonsKitchenSinkKt38) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_44: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985543458, false, ComposableSingletonsKitchenSinkKt39) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_45: Function2<Composer, Int, Unit> = composableLambdaInstance(-985542817, false,
        ComposableSingletonsKitchenSinkKt40) as Function2<Composer, Int, Unit>
  
@JvmField
public val lambda_46: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985544565, false, ComposableSingletonsKitchenSinkKt41) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_47: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985550276, false, ComposableSingletonsKitchenSinkKt42) as Function3<RowScope, Composer, Int, Unit>
  
@JvmField
public val lambda_48: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-985549801, false, ComposableSingletonsKitchenSinkKt43) as Function3<RowScope, Composer, Int, Unit>
