// Stand-in for the Duet SDK's second utility component type.
package com.amx.duet.devicesdk.component;

public interface IUtilityComponent2 extends IUtilityComponent {
}
