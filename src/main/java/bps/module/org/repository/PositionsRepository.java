/*
 * Position repository that combines the generic BPSRepository operations with the custom queries
 * declared in PositionsRepositoryCustom.
 */
package bps.module.org.repository;

import bps.core.repository.BPSRepository;
import bps.module.org.model.Position;

public interface PositionsRepository extends BPSRepository<Position>, PositionsRepositoryCustom{
}
